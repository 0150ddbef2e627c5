/*
 * Implements the article operations by pairing each request with its parse: a helper builds the
 * JSON body, the REST requester sends it with the application context, and helper code turns the
 * response into models. The fetch methods substitute an empty result for null, so callers always
 * get an object back.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.ArticleRestfulApiRequester;
import com.brasanix.forum.android.model.ArticleModel;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.service.ArticleService;
import com.brasanix.forum.android.service.impl.helper.ArticleServiceImplHelper;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;

import java.util.ArrayList;
import java.util.List;

public class ArticleServiceImpl implements ArticleService {
    
    private Context context;
    
    /**
     * Keeps the application context, so holding this service does not keep the caller's own
     * context alive.
     */
    public ArticleServiceImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    public ArticleModel getArticInfo(long boardId, long topicId) {
        String json = ArticleRestfulApiRequester.getArticleInfo(context, ArticleServiceImplHelper.createArticJson(boardId, topicId));
        ArticleModel model = ArticleServiceImplHelper.getArticleInfo(context, json);
        // A null parse result is replaced by an empty model carrying the error code read from the
        // same response, so this method never returns null.
        if (model == null) {
            model = new ArticleModel();
            model.setErrorCode(BaseJsonHelper.formJsonRS(json, context));
        }
        return model;
    }

    public String createCommentJson(String description, long boardId, String source, String splitChar, String attachment, String tempPostId,
            long quoteTopicId) {
        return ArticleServiceImplHelper.createCommentJson(description, boardId, source, splitChar, attachment, tempPostId, quoteTopicId);
    }

    public BaseModel commentArticle(String json) {
        String info = ArticleRestfulApiRequester.commentArticle(context, json);
        return BaseJsonHelper.errorModelToPublishAndReply(context, info);
    }

    public List<ReplyModel> commentList(String json) {
        String result = ArticleRestfulApiRequester.getArtileCommentList(context, json);
        List<ReplyModel> list = ArticleServiceImplHelper.getCommentList(result);
        // When the helper returns null the caller gets an empty list instead.
        if (list == null) {
            list = new ArrayList<ReplyModel>();
        }
        return list;
    }

    public String creteCommentListJson(long topicId, String source, int currentPage, int pageSize) {
        return ArticleServiceImplHelper.createCommentListJson(topicId, source, currentPage, pageSize);
    }
}
