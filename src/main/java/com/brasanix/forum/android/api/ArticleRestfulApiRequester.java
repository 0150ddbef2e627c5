package com.brasanix.forum.android.api;

import android.content.Context;

import com.brasanix.forum.android.constant.ArticleConstant;

import java.util.HashMap;

/**
 * Requests of the portal articles: an article's page, its comments and posting a comment. Each
 * sends the JSON built by ArticleServiceImplHelper as the "json" parameter.
 */
public class ArticleRestfulApiRequester extends BaseRestfulApiRequester implements ArticleConstant {

    public static String getArticleInfo(Context context, String json) {
        return doPostRequest(context, "article/info", jsonParams(json));
    }

    public static String commentArticle(Context context, String json) {
        return doPostRequest(context, "article/comment", jsonParams(json));
    }

    public static String getArtileCommentList(Context context, String json) {
        return doPostRequest(context, "article/comment/list", jsonParams(json));
    }

    /**
     * Each call gets a fresh map because addBaseParams writes the base keys into the map it is
     * given.
     */
    private static HashMap<String, String> jsonParams(String json) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The whole payload travels as one string under the ArticleConstant key, not as separate
        // fields.
        params.put(JSON, json);
        return params;
    }
}
