/*
 * Builds each request of the requester classes. The url comes from getRequestUrl, addBaseParams
 * completes the parameter map, and the pair goes to HttpClientUtil for a POST or a file upload,
 * whose reply string is returned unchanged.
 */
package com.brasanix.forum.android.api;

import android.content.Context;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.api.util.HttpClientUtil;
import com.brasanix.forum.android.constant.BaseRestfulApiConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;

import java.io.File;
import java.util.HashMap;

/**
 * What every requester shares: the request url is the base request url (the string resource
 * mc_discuz_base_request_url) plus "api/" and the action, and each request carries the forum key,
 * the logged-in user's access and the sdk version.
 */
public class BaseRestfulApiRequester implements BaseRestfulApiConstant {

    /**
     * This is plain concatenation with no separator check, so the resource must end in a slash.
     * Action user/userinfo yields the resource text followed by api/user/userinfo.
     */
    public static String getRequestUrl(Context context, String action) {
        return MCResource.getInstance(context).getString("mc_discuz_base_request_url") + "api/"
                + action;
    }

    protected static String doPostRequest(Context context, String action,
            HashMap<String, String> params) {
        return HttpClientUtil.doPostRequest(getRequestUrl(context, action),
                addBaseParams(context, params), context);
    }

    protected static String uploadFile(Context context, String action,
            HashMap<String, String> params, String fileField, File file) {
        return HttpClientUtil.uploadFile(getRequestUrl(context, action),
                addBaseParams(context, params), fileField, file, context);
    }

    /**
     * A null map is replaced by a new one. Otherwise the caller's map is changed in place and
     * returned, and the four base keys overwrite any entries of the same name.
     */
    private static HashMap<String, String> addBaseParams(Context context,
            HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(context);
        params.put(FORUM_KEY, new ForumServiceImpl().getForumKey(context));
        params.put(ACCESS_TOKEN, db.getAccessToken());
        params.put(ACCESS_SECRET, db.getAccessSecret());
        params.put(SDK_VERSION, SDK_VERSION_VALUE);
        return params;
    }
}
