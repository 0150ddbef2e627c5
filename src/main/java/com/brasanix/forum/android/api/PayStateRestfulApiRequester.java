/*
 * Posts moduleName to the pay/state action with the shared base parameters and returns the string
 * HttpClientUtil gives back.
 */
package com.brasanix.forum.android.api;

import android.content.Context;

import java.util.HashMap;

/**
 * Asks the server for the forum's pay state.
 */
public class PayStateRestfulApiRequester extends BaseRestfulApiRequester {

    public static String controll(Context context, String moduleName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("moduleName", moduleName);
        return doPostRequest(context, "pay/state", params);
    }
}
