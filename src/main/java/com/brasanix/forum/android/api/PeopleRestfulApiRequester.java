/*
 * Each method copies its arguments into a fresh string map, writing numbers as decimal text, and
 * passes the map with an action name to the shared post or upload helper, returning that helper's
 * reply string. The two uploads send no parameters of their own, only the base ones the parent
 * adds, with the file under the field uploadFile.
 */
package com.brasanix.forum.android.api;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

/**
 * Requests of the people screens: user info and profile edits, follows and the black list, user
 * lists, photo albums, reports and private messages.
 */
public class PeopleRestfulApiRequester extends BaseRestfulApiRequester {

    public static String getUserInfo(Context context, long userId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userId + "");
        return doPostRequest(context, "user/userinfo", params);
    }

    /**
     * type is one of follow, unfollow, black and delblack.
     */
    public static String manageUser(Context context, long userId, String type) {
        // Here the user id goes out under the key uid, while getUserInfo sends it as userId.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", userId + "");
        params.put("type", type);
        return doPostRequest(context, "user/useradmin", params);
    }

    /**
     * type 1 lists the user's fans, 2 whom the user follows, 3 recommended users.
     */
    public static String getUserList(Context context, long userId, int type, int page,
            int pageSize) {
        // All four values are always sent. For example, userId 7, type 2, page 1 and pageSize 20
        // become uid 7, type 2, page 1 and pageSize 20.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", userId + "");
        params.put("type", type + "");
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        return doPostRequest(context, "user/userlist", params);
    }

    public static String updateUser(Context context, String nickname, String icon, int gender,
            String type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("nickname", nickname);
        // A null icon is sent as an empty string, so the key is always present; nickname and type
        // get no such default.
        params.put("icon", icon == null ? "" : icon);
        params.put("gender", gender + "");
        params.put("type", type);
        return doPostRequest(context, "user/updateuser", params);
    }

    public static String uploadIcon(Context context, String path) {
        // The File is only built from the path here; nothing checks that it exists before the
        // upload.
        return uploadFile(context, "user/uploadicon", null, "uploadFile", new File(path));
    }

    /**
     * switchUser and logout each send a single string parameter unchanged.
     */
    public static String switchUser(Context context, String name) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        return doPostRequest(context, "user/switch", params);
    }

    public static String logout(Context context, String type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        return doPostRequest(context, "user/logout", params);
    }

    /**
     * type "list" asks for the user's albums, "img" for the photos of album albumId.
     */
    public static String getPhotoList(Context context, long userId, String type, int albumId,
            int page, int pageSize) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", userId + "");
        params.put("type", type);
        // albumId is sent even when type is list.
        params.put("albumId", albumId + "");
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        return doPostRequest(context, "user/photolist", params);
    }

    /**
     * idType is thread, post or user.
     */
    public static String report(Context context, long id, String message, String idType) {
        // The id is sent as text, whatever kind of item idType names.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id + "");
        params.put("message", message);
        params.put("idType", idType);
        return doPostRequest(context, "user/report", params);
    }

    public static String sendMessage(Context context, long toUserId, String type, String content) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The receiver goes out under the key toUid.
        params.put("toUid", toUserId + "");
        params.put("type", type);
        params.put("content", content);
        return doPostRequest(context, "message/send", params);
    }

    /**
     * Same upload path as uploadIcon, differing only in the action message/upload.
     */
    public static String uploadMessageFile(Context context, String path) {
        return uploadFile(context, "message/upload", null, "uploadFile", new File(path));
    }
}
