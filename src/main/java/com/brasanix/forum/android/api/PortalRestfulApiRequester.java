/*
 * Builds the portal requests through the shared post helper, using a private pageParams helper for
 * paging, and each call returns the reply string.
 */
package com.brasanix.forum.android.api;

import android.content.Context;

import java.util.HashMap;

/**
 * Requests of the portal: its modules, a module's list and the topics with pictures (gallery).
 */
public class PortalRestfulApiRequester extends BaseRestfulApiRequester {

    public static String getModuleList(Context context) {
        // A null map means only the base parameters are sent.
        return doPostRequest(context, "portal/modules", null);
    }

    public static String getPortalList(Context context, long moduleId, int page, int pageSize) {
        HashMap<String, String> params = pageParams(page, pageSize);
        // moduleId is added to the map from pageParams, so module 3, page 2, size 10 sends page 2,
        // pageSize 10 and moduleId 3.
        params.put("moduleId", moduleId + "");
        return doPostRequest(context, "portal/list", params);
    }

    public static String getPicTopicList(Context context, int page, int pageSize) {
        return doPostRequest(context, "topic/pic", pageParams(page, pageSize));
    }

    private static HashMap<String, String> pageParams(int page, int pageSize) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        return params;
    }
}
