// Stand-in for the forum server's user store: the members, seeded with a few, and who is logged in
// (their access tokens).
package com.brasanix.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The forum the server stand-in keeps in memory: its users, seeded with a few, and who is logged
 * in. The areas keep the rest of the forum beside it.
 */
public class ForumState {

    /** A forum member. */
    public static class User {
        public long id;
        public String name;
        public String password;
        public String email;
        public String nickname;
        /** 0 secret, 1 male, 2 female. */
        public int gender;
        public String avatar = "";
        public String accessToken;
        public String accessSecret;
    }

    public final List<User> users = new ArrayList<User>();

    private long nextUserId = 1;

    ForumState() {
        addUser("admin", "admin123", "admin@forum.local", 1);
        addUser("alice", "alice123", "alice@forum.local", 2);
        addUser("bob", "bob123", "bob@forum.local", 1);
    }

    public User addUser(String name, String password, String email, int gender) {
        User user = new User();
        user.id = nextUserId++;
        user.name = name;
        user.nickname = name;
        user.password = password;
        user.email = email;
        user.gender = gender;
        users.add(user);
        return user;
    }

    public User userByName(String name) {
        for (User user : users) {
            if (user.name.equals(name)) {
                return user;
            }
        }
        return null;
    }

    public User userById(long id) {
        for (User user : users) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    /** Gives the user a new access token and secret, as a login does. */
    public void grantAccess(User user) {
        user.accessToken = UUID.randomUUID().toString().replace("-", "");
        user.accessSecret = UUID.randomUUID().toString().replace("-", "");
    }

    /** The user whose access the request carries, or null. */
    public User currentUser(Request request) {
        String token = request.get("accessToken");
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User user : users) {
            if (token.equals(user.accessToken)) {
                return user;
            }
        }
        return null;
    }

    /** The logged-in user; a request without one is refused as not logged in. */
    public User requireUser(Request request) throws ForumServer.ApiError {
        User user = currentUser(request);
        if (user == null) {
            throw new ForumServer.ApiError("01010009");
        }
        return user;
    }
}
