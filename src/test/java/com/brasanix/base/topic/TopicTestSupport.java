package com.brasanix.base.topic;

import android.content.Context;

import com.brasanix.stub.server.ForumBoards;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.ForumState;

/**
 * What the topic tests share: a user logged in on the server stand-in and in the app's stored
 * access, and topics looked up by title.
 */
public final class TopicTestSupport {

    private TopicTestSupport() {
    }

    /**
     * Grants access on the server and writes the same id, token and secret under the keys the app
     * reads its login from. Both sides then agree on who is logged in.
     */
    public static ForumState.User login(Context context, String name) {
        ForumServer server = ForumServer.start();
        ForumState.User user;
        synchronized (server.state) {
            user = server.state.userByName(name);
            server.state.grantAccess(user);
        }
        // commit writes synchronously, so a task or activity started right after sees the login.
        context.getSharedPreferences("mc_forum_prefs", Context.MODE_PRIVATE).edit()
                .putLong("user_id", user.id).putString("access_token", user.accessToken)
                .putString("access_secret", user.accessSecret).commit();
        return user;
    }

    /**
     * Returns the first topic with exactly this title, or null. Callers dereference the result
     * without checking.
     */
    public static ForumBoards.Topic topic(String title) {
        ForumServer server = ForumServer.start();
        synchronized (server.state) {
            for (ForumBoards.Topic topic : ForumBoards.of(server).topics) {
                if (topic.title.equals(title)) {
                    return topic;
                }
            }
        }
        return null;
    }
}
