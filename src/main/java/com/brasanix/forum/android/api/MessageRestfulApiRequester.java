package com.brasanix.forum.android.api;

import android.content.Context;

import java.util.HashMap;

/**
 * Requests of the messages: the heart beat, new messages of conversations, the conversation list
 * and the notice lists.
 */
public class MessageRestfulApiRequester extends BaseRestfulApiRequester {

    public static String getHeart(Context context) {
        // With null params, addBaseParams makes a new map, so the heart beat carries only the base
        // keys.
        return doPostRequest(context, "message/heart", null);
    }

    /**
     * @param pmList the asked conversations, as HeartMsgServiceImplHelper.createJson writes them
     */
    public static String getPMList(Context context, String pmList) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pmlist", pmList);
        return doPostRequest(context, "message/pmlist", params);
    }

    public static String getPMSessionList(Context context, int page, int pageSize) {
        return doPostRequest(context, "message/pmsessionlist", pageParams(page, pageSize));
    }

    /**
     * @param type at (mentions) or post (replies to the user's posts)
     */
    public static String getNotifyList(Context context, String type, int page, int pageSize) {
        // pageParams returns a new map on every call, so adding type here changes no shared state.
        HashMap<String, String> params = pageParams(page, pageSize);
        params.put("type", type);
        return doPostRequest(context, "message/notifylist", params);
    }

    /**
     * Same as the pageParams in PortalRestfulApiRequester; each class keeps its own private copy.
     */
    private static HashMap<String, String> pageParams(int page, int pageSize) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        return params;
    }
}
