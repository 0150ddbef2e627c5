package com.brasanix.update.android.api;

import android.content.Context;

import com.brasanix.forum.android.api.BaseRestfulApiRequester;

/**
 * Asks the server for the newest version of the app.
 */
public class UpdateRestfulApiRequester extends BaseRestfulApiRequester {

    public static String getUpdateInfo(Context context) {
        // Sends no parameters. The raw answer is checked and parsed by UpdateServiceImpl.
        return doPostRequest(context, "update/version", null);
    }
}
