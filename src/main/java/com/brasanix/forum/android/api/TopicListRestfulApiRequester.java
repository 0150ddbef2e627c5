/*
 * Builds the parameters of four topic-list requests and posts each one to a path under "topic/"
 * through the inherited doPostRequest, returning the String it gives back. Each method starts from
 * a fresh map from pageParams, which already holds page and pageSize, and then adds its own keys.
 * Numbers become strings by concatenation with "".
 */
package com.brasanix.forum.android.api;

import android.content.Context;

import java.util.HashMap;

/**
 * Requests of the topic lists: a board's topics, search, a user's topics and topics nearby.
 */
public class TopicListRestfulApiRequester extends BaseRestfulApiRequester {

    /**
     * @param sortby all, new, marrow (essence) or top
     * @param filterType typeid or sortid, with the classification's id in filterId
     */
    public static String getTopicList(Context context, long boardId, int page, int pageSize,
            String sortby, String filterType, int filterId) {
        HashMap<String, String> params = pageParams(page, pageSize);
        params.put("boardId", boardId + "");
        params.put("sortby", sortby);
        // filterId goes out only together with a filterType. When filterType is null, neither key
        // is added and filterId is ignored. For example, "typeid" with 5 sends filterType=typeid
        // and filterId=5.
        if (filterType != null) {
            params.put("filterType", filterType);
            params.put("filterId", filterId + "");
        }
        return doPostRequest(context, "topic/list", params);
    }

    public static String searchTopicList(Context context, long userId, long boardId,
            String keyword, int page, int pageSize, int searchId) {
        HashMap<String, String> params = pageParams(page, pageSize);
        params.put("userId", userId + "");
        params.put("boardId", boardId + "");
        params.put("keyword", keyword);
        params.put("searchid", searchId + "");
        return doPostRequest(context, "topic/search", params);
    }

    /**
     * @param type topic, reply or favorite
     */
    public static String getUserTopicList(Context context, long userId, int page,
            int pageSize, String type) {
        HashMap<String, String> params = pageParams(page, pageSize);
        params.put("uid", userId + "");
        params.put("type", type);
        return doPostRequest(context, "topic/user", params);
    }

    public static String getSurroundTopic(Context context, double longitude, double latitude,
            int radius, int page, int pageSize) {
        HashMap<String, String> params = pageParams(page, pageSize);
        // Concatenation uses Double.toString, so 116.4 is sent as "116.4", but a value below 0.001
        // such as 0.0001 comes out as "1.0E-4".
        params.put("longitude", longitude + "");
        params.put("latitude", latitude + "");
        params.put("radius", radius + "");
        return doPostRequest(context, "topic/surround", params);
    }

    /**
     * Returns a new map on every call, so one request's added keys never leak into another
     * request.
     */
    private static HashMap<String, String> pageParams(int page, int pageSize) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        return params;
    }
}
