/*
 * Declares article operations: fetching one topic, building JSON request strings for posting a
 * comment and for paging a topic's comments, and sending those strings to post a comment or fetch
 * a comment list.
 */
package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.ArticleModel;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.ReplyModel;

import java.util.List;

public interface ArticleService {

    ArticleModel getArticInfo(long boardId, long topicId);

    String createCommentJson(String description, long boardId, String source,
            String splitChar, String attachment, String tempPostId,
            long quoteTopicId);

    BaseModel commentArticle(String json);

    List<ReplyModel> commentList(String json);

    String creteCommentListJson(long topicId, String source, int currentPage,
            int pageSize);

}
