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
        // authorId is always sent, so 0 goes to the server as "0".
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
        // Sent under the name "options".
        params.put("options", itemIds);
        return doPostRequest(context, "topic/poll", params);
    }

    /**
     * @param type topic, or post for the reply pid
     */
    public static String support(Context context, long tid, long pid, String type) {
        HashMap<String, String> params = new HashMap<String, String>();
        // pid is sent for type topic as well.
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
        // boardId is a string here, not a long, so the whole-forum case must be passed as "0".
        params.put("boardId", boardId);
        return doPostRequest(context, "forum/setting", params);
    }

    /**
     * @param content the JSON list of content blocks (see PostsService.createPublishTopicJson)
     * @param poll the poll as JSON, null for a plain topic
     */
    public static String publishTopic(Context context, long boardId, String title, String content,
            long typeId, String aid, double longitude, double latitude, String location,
            int requireLocation, String poll) {
        // The location keys are put first. If requireLocation is not 1, the map starts empty and
        // no location is sent.
        HashMap<String, String> params = location(longitude, latitude, location, requireLocation);
        params.put("boardId", boardId + "");
        params.put("title", title);
        params.put("content", content);
        params.put("typeId", typeId + "");
        // aid is put in as given, null included. updatePosts sends "" for a null aid instead.
        params.put("aid", aid);
        // A null poll leaves the key out entirely rather than sending it empty.
        if (poll != null) {
            params.put("poll", poll);
        }
        return doPostRequest(context, "topic/publish", params);
    }

    /**
     * @param toReplyId the reply answered, 0 for the topic; isQuote quotes it
     */
    public static String replyTopic(Context context, long boardId, long topicId, String content,
            String title, long toReplyId, boolean isQuote, String aid, double longitude,
            double latitude, String location, int requireLocation) {
        HashMap<String, String> params = location(longitude, latitude, location, requireLocation);
        params.put("boardId", boardId + "");
        params.put("topicId", topicId + "");
        params.put("content", content);
        params.put("title", title);
        params.put("toReplyId", toReplyId + "");
        // The boolean is sent as "1" or "0".
        params.put("isQuote", isQuote ? "1" : "0");
        params.put("aid", aid);
        return doPostRequest(context, "topic/reply", params);
    }

    /**
     * Edits (type 5) or deletes (any other type) a post of one's own: the topic when replyId is 0,
     * else the reply.
     */
    public static String updatePosts(Context context, long boardId, long topicId, long replyId,
            String title, String content, int type, String aid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("boardId", boardId + "");
        params.put("topicId", topicId + "");
        params.put("replyId", replyId + "");
        // Null title, content and aid are sent as empty strings, so a delete need not supply them.
        params.put("title", title == null ? "" : title);
        params.put("content", content == null ? "" : content);
        params.put("type", type + "");
        params.put("aid", aid == null ? "" : aid);
        return doPostRequest(context, "topic/update", params);
    }

    private static HashMap<String, String> location(double longitude, double latitude,
            String location, int requireLocation) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Only the exact value 1 adds location. Any other value sends none, and the coordinates
        // are then ignored.
        if (requireLocation == 1) {
            params.put("longitude", longitude + "");
            params.put("latitude", latitude + "");
            // A null place name is sent as "" while the coordinates are still sent.
            params.put("location", location == null ? "" : location);
        }
        return params;
    }
}
