// Stand-in for the forum server's account actions: login, registration and third-party login.
package com.brasanix.stub.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Account actions over the users of {@link ForumState}: a registered user can log in, a wrong
 * password or an unknown name is refused, a taken name or email cannot register again; a
 * third-party account is bound to the forum user it registered. Also answers the forum settings
 * the app reads after a login. (Logout and the profile a new user saves are PeopleApi's.)
 */
public class UserApi {

    private final ForumServer server;

    /** The forum user of each third-party account, by platform id and open id. */
    public final Map<String, Long> platformUsers = new HashMap<String, Long>();

    /** Whether the forum lets new users register in the app. */
    public boolean allowRegister = true;

    public UserApi(ForumServer server) {
        this.server = server;
        server.route("user/login", this::login);
        server.route("user/register", this::register);
        server.route("user/platforminfo", this::platformInfo);
        server.route("user/saveplatforminfo", this::savePlatformInfo);
        server.route("forum/setting", this::setting);
    }

    /** The answer of a login: the user and its new access. */
    private JSONObject loggedIn(Request request, ForumState.User user) throws Exception {
        server.state.grantAccess(user);
        request.setCookie("forum_auth=" + user.accessToken);
        return new JSONObject().put("uid", user.id).put("name", user.nickname)
                .put("avatar", user.avatar).put("token", user.accessToken)
                .put("secret", user.accessSecret);
    }

    private JSONObject login(Request request) throws Exception {
        ForumState.User user = server.state.userByName(request.get("username", ""));
        if (user == null) {
            throw new ForumServer.ApiError("01010005");
        }
        if (!user.password.equals(request.get("password", ""))) {
            throw new ForumServer.ApiError("01010000");
        }
        return loggedIn(request, user);
    }

    /** Refuses a taken or empty name and a taken email. */
    private void checkNew(String name, String email) throws ForumServer.ApiError {
        if (name.isEmpty()) {
            throw new ForumServer.ApiError("01020025");
        }
        if (server.state.userByName(name) != null) {
            throw new ForumServer.ApiError("01020026");
        }
        for (ForumState.User user : server.state.users) {
            if (!email.isEmpty() && email.equalsIgnoreCase(user.email)) {
                throw new ForumServer.ApiError("01020027");
            }
        }
    }

    private JSONObject register(Request request) throws Exception {
        if (!allowRegister) {
            throw new ForumServer.ApiError("03000002");
        }
        String name = request.get("username", "").trim();
        String email = request.get("email", "").trim();
        checkNew(name, email);
        ForumState.User user = server.state.addUser(name, request.get("password", ""), email, 0);
        return loggedIn(request, user);
    }

    private static String platformKey(Request request) throws ForumServer.ApiError {
        String openId = request.get("openId", "");
        if (openId.isEmpty() || request.get("oauthToken", "").isEmpty()) {
            throw new ForumServer.ApiError("-2");
        }
        return request.getLong("platformId", 0) + ":" + openId;
    }

    /**
     * The forum user of a third-party account, logged in; an account without one is asked to
     * register, with its name at the platform as the nickname offered.
     */
    private JSONObject platformInfo(Request request) throws Exception {
        Long userId = platformUsers.get(platformKey(request));
        ForumState.User user = userId == null ? null : server.state.userById(userId);
        if (user != null) {
            return loggedIn(request, user).put("register", 0);
        }
        String openId = request.get("openId");
        return new JSONObject().put("register", 1)
                .put("name", openId.substring(openId.indexOf('_') + 1)).put("gender", 0)
                .put("email", "").put("avatar", "").put("base_url", "");
    }

    /** Registers the third-party account as a forum user, which then logs in. */
    private JSONObject savePlatformInfo(Request request) throws Exception {
        String key = platformKey(request);
        if (platformUsers.containsKey(key)) {
            throw new ForumServer.ApiError("01020026");
        }
        String nickname = request.get("nickname", "").trim();
        String email = request.get("email", "").trim();
        checkNew(nickname, email);
        ForumState.User user = server.state.addUser(nickname,
                UUID.randomUUID().toString(), email, request.getInt("gender", 0));
        user.avatar = request.get("icon", "");
        platformUsers.put(key, user.id);
        return loggedIn(request, user);
    }

    private JSONObject setting(Request request) throws Exception {
        return new JSONObject().put("allowRegister", allowRegister ? 1 : 0)
                .put("registerUrl", "").put("allowPostImage", 1).put("allowPostAttachment", 1)
                .put("allowAt", 1).put("plugCheck", 1).put("qqShow", 1).put("weiBoShow", 1)
                .put("msgAllowPostImage", 1).put("pmAudioLimit", 1)
                .put("boards", BoardApi.boardSettings(server));
    }
}
