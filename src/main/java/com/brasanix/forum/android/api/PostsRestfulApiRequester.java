package com.brasanix.forum.android.api;

import android.content.Context;

import java.util.HashMap;

/**
 * Requests of a topic: its page of replies, votes, supports, favorites, the plug-in sign-in and
 * announcements.
 */
public class PostsRestfulApiRequester extends BaseRestfulApiRequester {

    /**
     * Page 1 carries the topic itself; authorId other than 0 keeps only that user's replies.
     */
    public static String getPosts(Context context, long boardId, long topicId, long authorId,
            int page, int pageSize) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("boardId", boardId + "");
        params.put("topicId", topicId + "");
        params.put("authorId", authorId + "");
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        return doPostRequest(context, "topic/detail", params);
    }

    /**
     * @param itemIds the chosen poll item ids joined by commas
     */
    public static String poll(Context context, long boardId, long topicId, String itemIds) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("boardId", boardId + "");
        params.put("topicId", topicId + "");
        params.put("options", itemIds);
        return doPostRequest(context, "topic/poll", params);
    }

    /**
     * @param type topic, or post for the reply pid
     */
    public static String support(Context context, long tid, long pid, String type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tid", tid + "");
        params.put("pid", pid + "");
        params.put("type", type);
        return doPostRequest(context, "topic/support", params);
    }

    /**
     * @param action favorite or delfavorite
     */
    public static String favorite(Context context, long id, String idType, String action) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id + "");
        params.put("idType", idType);
        params.put("action", action);
        return doPostRequest(context, "topic/favorite", params);
    }

    public static String plugSign(Context context) {
        return doPostRequest(context, "topic/plugsign", null);
    }

    public static String getAnnoDetail(Context context, long announceId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("announceId", announceId + "");
        return doPostRequest(context, "topic/anno", params);
    }

    /**
     * The settings of the board (boardId "0": of the whole forum) for the logged-in user.
     */
    public static String getSetting(Context context, String boardId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("boardId", boardId);
        return doPostRequest(context, "forum/setting", params);
    }
}
