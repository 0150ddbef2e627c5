package com.brasanix.forum.android.api;

import android.content.Context;

import java.util.HashMap;

/**
 * Requests of the settings and discover screens: the password, the location setting and the
 * users nearby.
 */
public class HomeRestfulApiRequester extends BaseRestfulApiRequester {

    /**
     * type is "password" (MCConstant.UPDATE_PASSAORD_TYPE).
     */
    public static String updatePassword(Context context, String oldPassword, String newPassword,
            String type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        params.put("type", type);
        return doPostRequest(context, "user/updatepwd", params);
    }

    public static String locationSetting(Context context, String setting) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("setting", setting);
        return doPostRequest(context, "user/setting", params);
    }

    /**
     * The users within radius meters of the point (0: the server's own radius), nearest first;
     * the point is where the asking user now is.
     */
    public static String getSurroundUsers(Context context, double longitude, double latitude,
            int radius, int page, int pageSize) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Doubles are sent in Java's string form. For example, 116.4 becomes "116.4", but 0.00001
        // becomes "1.0E-5".
        params.put("longitude", longitude + "");
        params.put("latitude", latitude + "");
        params.put("radius", radius + "");
        // page and pageSize pass through unchecked, so zero or negative values reach the server as
        // they are.
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        return doPostRequest(context, "user/surround", params);
    }
}
