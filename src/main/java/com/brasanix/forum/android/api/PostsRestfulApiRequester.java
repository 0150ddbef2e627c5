package com.brasanix.forum.android.api;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

/**
 * Requests of the posts: the forum's settings and picture uploads.
 */
public class PostsRestfulApiRequester extends BaseRestfulApiRequester {

    /**
     * The settings of the board (boardId "0": of the whole forum) for the logged-in user.
     */
    public static String getSetting(Context context, String boardId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("boardId", boardId);
        return doPostRequest(context, "forum/setting", params);
    }

    /**
     * Uploads a picture; uploadJson describes where it goes (see createUploadJson).
     */
    public static String uploadImage(Context context, String path, String uploadJson) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("json", uploadJson);
        return uploadFile(context, "topic/upload", params, "file", new File(path));
    }
}
