/*
 * Builds the parameter maps for login, registration and the two third-party account calls, and
 * posts each to a path under "user/" through the inherited doPostRequest. The two platform calls
 * send the same openId, oauthToken and platformId keys, so the same third-party identity is named
 * in the lookup and in the save. Each call builds its own map, and string values are passed in as
 * given.
 */
package com.brasanix.forum.android.api;

import android.content.Context;

import java.util.HashMap;

/**
 * Requests of the accounts: login, registration and the third-party login.
 */
public class UserRestfulApiRequester extends BaseRestfulApiRequester {

    /**
     * type is "login".
     */
    public static String login(Context context, String name, String password, String type) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The caller decides type; the method sends it unchanged alongside the credentials.
        params.put("type", type);
        params.put("username", name);
        params.put("password", password);
        return doPostRequest(context, "user/login", params);
    }

    public static String register(Context context, String name, String password, String email) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", name);
        params.put("password", password);
        params.put("email", email);
        return doPostRequest(context, "user/register", params);
    }

    /**
     * Asks which forum user the third-party account is; the answer says whether it must register.
     */
    public static String getPlatformUser(Context context, String openId, long platformId,
            String oauthToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("openId", openId);
        // platformId is a long and is concatenated into its decimal text.
        params.put("platformId", platformId + "");
        params.put("oauthToken", oauthToken);
        return doPostRequest(context, "user/platforminfo", params);
    }

    /**
     * Registers the third-party account as a forum user with the profile given.
     */
    public static String savePlatformUser(Context context, String nickname, String email,
            int gender, String icon, String openId, String oauthToken, long platformId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("nickname", nickname);
        // A null email or icon is sent as an empty string, so both keys are present even when the
        // third-party profile lacks them. The other string values, null included, go in as given.
        params.put("email", email == null ? "" : email);
        params.put("gender", gender + "");
        params.put("icon", icon == null ? "" : icon);
        params.put("openId", openId);
        params.put("oauthToken", oauthToken);
        params.put("platformId", platformId + "");
        return doPostRequest(context, "user/saveplatforminfo", params);
    }
}
