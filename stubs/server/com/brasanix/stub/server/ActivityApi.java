// Stand-in for the forum server's activity (event) topics: the activity box a topic's answer
// carries, and the sign-up web page the app opens from it, which records who signs up.
package com.brasanix.stub.server;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Activity topics over {@link ForumBoards}, seeded with one in Chat; the sign-up page is served at
 * "web/activity" (view topic, accessToken, tid, act) and links to "web/activity/return", where
 * the app's web view hands back to the topic.
 */
public class ActivityApi {

    /** The users signed up, by activity topic id. */
    public final Map<Long, Set<Long>> signUps = new HashMap<Long, Set<Long>>();

    private static ActivityApi instance;

    private final ForumServer server;

    public ActivityApi(ForumServer server) {
        this.server = server;
        instance = this;
        ForumBoards.Topic picnic = ForumBoards.of(server).addTopic(20,
                server.state.userByName("admin").id, "Saturday picnic", "In the park at noon",
                System.currentTimeMillis());
        signUps.put(picnic.id, new LinkedHashSet<Long>());
        server.page("activity", request -> signUp(request));
    }

    /** The activity area of the running server, for tests to look at its state. */
    public static ActivityApi of(ForumServer server) {
        return instance;
    }

    /**
     * The topic's activity box for the viewer, null for a topic without one: a visitor is asked
     * to log in, a user to sign up (on the web page), and one signed up sees the verified state.
     */
    JSONObject info(ForumBoards.Topic topic, ForumState.User viewer) throws Exception {
        Set<Long> users = signUps.get(topic.id);
        if (users == null) {
            return null;
        }
        JSONObject info = new JSONObject().put("image", "")
                .put("summary", users.size() + " signed up");
        if (viewer == null) {
            return info.put("type", "login").put("title", "Log in to sign up");
        } else if (!users.contains(viewer.id)) {
            return info.put("type", "apply").put("title", "Sign up");
        }
        return info.put("type", "none").put("title", "Signed up").put("verified",
                new JSONObject().put("title", "Sign-up verified")
                        .put("summary", viewer.nickname + " takes part"));
    }

    /** Signs the user of the access token up for the topic "tid", and links back to the app. */
    private String signUp(Request request) throws Exception {
        ForumState.User user = server.state.currentUser(request);
        Set<Long> users = signUps.get(request.getLong("tid", 0));
        String text = "Log in to sign up.";
        if (user != null && users != null) {
            users.add(user.id);
            text = user.nickname + ", you are signed up.";
        }
        return "<html><body><p>" + text + "</p><a href=\"" + ForumServer.BASE_URL
                + "web/activity/return?tid=" + request.getLong("tid", 0)
                + "\">Back to the topic</a></body></html>";
    }
}
