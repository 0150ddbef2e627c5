// Stand-in for the forum server's settings and discover actions: password change, the location
// setting and the users nearby.
package com.brasanix.stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings and users nearby over the users of {@link ForumState}; where each user last was and
 * who hides from users nearby are kept here.
 */
public class HomeApi {

    /** A user's last reported place. */
    public static class Place {
        public double longitude;
        public double latitude;
        public String address;
    }

    /** The users' last places, by user id. */
    public final Map<Long, Place> places = new HashMap<Long, Place>();

    /** Users that hide from users nearby. */
    public final List<Long> hidden = new ArrayList<Long>();

    private final ForumServer server;

    public HomeApi(ForumServer server) {
        this.server = server;
        // two members near the seeded nearby topics
        place(server.state.userByName("alice").id, 116.401, 39.901, "Alice's street");
        place(server.state.userByName("bob").id, 116.41, 39.905, "Bob's street");
        server.route("user/updatepwd", this::updatePassword);
        server.route("user/setting", this::setting);
        server.route("user/surround", this::surround);
    }

    private void place(long userId, double longitude, double latitude, String address) {
        Place place = new Place();
        place.longitude = longitude;
        place.latitude = latitude;
        place.address = address;
        places.put(userId, place);
    }

    private JSONObject updatePassword(Request request) throws Exception {
        ForumState.User me = server.state.requireUser(request);
        String newPassword = request.get("newPassword", "");
        if (!"password".equals(request.get("type", "")) || newPassword.isEmpty()) {
            throw new ForumServer.ApiError("-2");
        }
        if (!me.password.equals(request.get("oldPassword", ""))) {
            throw new ForumServer.ApiError("01010000");
        }
        me.password = newPassword;
        return new JSONObject();
    }

    private JSONObject setting(Request request) throws Exception {
        ForumState.User me = server.state.requireUser(request);
        JSONObject setting = new JSONObject(request.get("setting", "{}"));
        hidden.remove(me.id);
        if (setting.optInt("location", 1) == 0) {
            hidden.add(me.id);
        }
        return new JSONObject();
    }

    /** Keeps where the asking user is and answers the others near that point. */
    private JSONObject surround(Request request) throws Exception {
        ForumState.User me = server.state.requireUser(request);
        double longitude = Double.parseDouble(request.get("longitude", "0"));
        double latitude = Double.parseDouble(request.get("latitude", "0"));
        int radius = request.getInt("radius", 0);
        place(me.id, longitude, latitude, "");
        final Map<Long, Long> distances = new HashMap<Long, Long>();
        List<ForumState.User> users = new ArrayList<ForumState.User>();
        for (ForumState.User user : server.state.users) {
            Place place = places.get(user.id);
            if (user.id == me.id || place == null || hidden.contains(user.id)) {
                continue;
            }
            long distance = BoardApi.distance(longitude, latitude, place.longitude, place.latitude);
            if (distance <= (radius > 0 ? radius : 10000)) {
                distances.put(user.id, distance);
                users.add(user);
            }
        }
        Collections.sort(users, new Comparator<ForumState.User>() {
            public int compare(ForumState.User a, ForumState.User b) {
                return Long.compare(distances.get(a.id), distances.get(b.id));
            }
        });
        Set<Long> followed = PeopleApi.of(server).follows.get(me.id);
        int page = Math.max(1, request.getInt("page", 1));
        int pageSize = Math.max(1, request.getInt("pageSize", 20));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * pageSize; i < users.size() && i < page * pageSize; i++) {
            ForumState.User user = users.get(i);
            list.put(new JSONObject().put("uid", user.id).put("name", user.nickname)
                    .put("icon", user.avatar).put("gender", user.gender)
                    .put("is_follow", followed != null && followed.contains(user.id) ? 1 : 0)
                    .put("distance", distances.get(user.id))
                    .put("location", places.get(user.id).address));
        }
        return new JSONObject().put("list", list)
                .put("has_next", users.size() > page * pageSize ? 1 : 0);
    }
}
