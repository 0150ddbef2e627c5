package com.brasanix.forum.android.api;

import android.content.Context;

import java.util.HashMap;

/**
 * Requests of the boards: the board list and a board's child boards.
 */
public class BoardRestfulApiRequester extends BaseRestfulApiRequester {

    public static String getBoardList(Context context) {
        // Only the base parameters are sent; an empty map acts the same as null here.
        return doPostRequest(context, "board/list", new HashMap<String, String>());
    }

    public static String getBoardChildList(Context context, long boardId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("boardId", boardId + "");
        return doPostRequest(context, "board/child", params);
    }
}
