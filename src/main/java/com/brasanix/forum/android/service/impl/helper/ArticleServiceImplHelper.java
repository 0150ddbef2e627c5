/*
 * Builds the JSON request bodies for article pages, comment posts and comment pages, and turns the
 * article and comment answers into ArticleModel, TopicContentModel and ReplyModel objects.
 * getArticleInfo first asks the shared BaseJsonHelper status check whether the answer failed, then
 * parses the JSON again to fill the models; getCommentList checks rs itself instead. Each builder
 * and reader catches every exception and answers null, so callers must treat null as either an
 * unbuildable request or a failed or unreadable answer.
 */
package com.brasanix.forum.android.service.impl.helper;

import android.content.Context;

import com.brasanix.forum.android.constant.ArticleConstant;
import com.brasanix.forum.android.model.ArticleModel;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the article requests and reads their answers. An article page is {"title", "summary",
 * "articleUrl", "allowComment", "commentNum", "viewNum", "pageCount", "create_time", "body":[
 * {"type" (text, image, audio or video), "infor", "originalInfo"}]}; a comment list is {"list":[
 * {"id", "uid", "username", "avatar", "time", "content":[{"type", "infor"}], "quote_content"}],
 * "has_next"}. A comment's content is sent as blocks: type 0 text, 1 an image.
 */
public class ArticleServiceImplHelper extends BaseJsonHelper implements ArticleConstant {

    /** The request of one page of an article. */
    public static String createArticJson(long aid, long page) {
        try {
            return new JSONObject().put(AID, aid).put("page", page).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The article page, or null for a failed or unreadable answer. */
    public static ArticleModel getArticleInfo(Context context, String json) {
        // formJsonRS gives a non-empty message for an empty, non-JSON or rs-not-1 answer; any of
        // these returns here before the JSON is parsed again below.
        if (!StringUtil.isEmpty(formJsonRS(json, context))) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            ArticleModel model = new ArticleModel();
            // rs is set to 1 because the status check above has already passed; counts missing
            // from the answer read as 0 and strings as empty through the opt getters.
            model.setRs(1);
            model.setTitle(object.optString(TITLE));
            model.setSummary(object.optString(SUMMARY));
            model.setAriticleUrl(object.optString(ARTICLE_URL));
            model.setAllowComment(object.optInt(ALLOW_COMMENT));
            model.setCommentNum(object.optInt(COMMENT_NUM));
            model.setViewNum(object.optInt(VIEW_NUM));
            model.setPageCount(object.optInt(PAGE_COUNT));
            model.setCreateTime(object.optString(CREATE_TIME));
            List<TopicContentModel> contentList = new ArrayList<TopicContentModel>();
            JSONArray body = object.optJSONArray(BODY);
            // A missing or non-array body leaves the content list empty instead of failing; a body
            // element that is not an object makes getJSONObject throw, and the whole page becomes
            // null.
            for (int i = 0; body != null && i < body.length(); i++) {
                JSONObject block = body.getJSONObject(i);
                TopicContentModel content = new TopicContentModel();
                content.setTypes(block.optString(TYPE));
                content.setInfor(block.optString(INFOR));
                content.setOriginalInfo(block.optString(ORIGINAL_INFO));
                content.setBaseUrl("");
                // Only audio blocks get a SoundModel, its path being the block's infor; blocks of
                // other types keep none.
                if (CONTENT_TYPE_AUDIO.equals(content.getTypes())) {
                    SoundModel sound = new SoundModel();
                    sound.setSoundPath(content.getInfor());
                    content.setSoundModel(sound);
                }
                contentList.add(content);
            }
            model.setContentList(contentList);
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The request of a comment: the content is cut at splitChar into blocks, a block starting
     * with tagImg being an image url; quoteId 0 quotes nothing.
     */
    public static String createCommentJson(String action, long aid, String idType,
            String content, String splitChar, String tagImg, long quoteId) {
        try {
            JSONArray blocks = new JSONArray();
            // Pattern.quote makes splitChar match literally even if it holds regex symbols.
            // Example: content "hi|[img]a.png|bye" with splitChar "|" and tagImg "[img]" gives
            // [{type 0, hi}, {type 1, a.png}, {type 0, bye}].
            for (String part : content.split(java.util.regex.Pattern.quote(splitChar))) {
                // The image test comes first, so a part that is exactly tagImg still gives an
                // image block with empty infor; empty text parts, such as the one between two
                // adjacent split characters, are dropped.
                if (part.startsWith(tagImg)) {
                    blocks.put(new JSONObject().put(TYPE, 1).put(INFOR, part.substring(tagImg.length())));
                } else if (part.length() > 0) {
                    blocks.put(new JSONObject().put(TYPE, 0).put(INFOR, part));
                }
            }
            // A null content, splitChar or tagImg throws inside the try and yields null instead of
            // a request.
            return new JSONObject().put(ACTION, action).put(ID, aid).put(ID_TYPE, idType)
                    .put(CONTENT, blocks).put(QUOTE_COMMENT_ID, quoteId).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The request of one page of an article's comments. */
    public static String createCommentListJson(long aid, String idType, int page, int pageSize) {
        try {
            return new JSONObject().put(ID, aid).put(ID_TYPE, idType).put("page", page)
                    .put("pageSize", pageSize).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The comments, or null for a failed or unreadable answer. */
    public static List<ReplyModel> getCommentList(String json) {
        try {
            // Unlike getArticleInfo this reader takes no Context and checks rs directly, so a null
            // or non-JSON answer lands in the catch, and an rs other than 1 returns null with no
            // error message.
            JSONObject object = new JSONObject(json);
            if (object.optInt(ArticleConstant.RS) != 1) {
                return null;
            }
            List<ReplyModel> list = new ArrayList<ReplyModel>();
            JSONArray array = object.optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject comment = array.getJSONObject(i);
                ReplyModel reply = new ReplyModel();
                reply.setRs(1);
                reply.setReplyPostsId(comment.optLong(ID));
                reply.setReplyUserId(comment.optLong(UID));
                reply.setUserNickName(comment.optString(USER_NAME));
                reply.setIcon(comment.optString(AVATAR));
                reply.setPostsDate(comment.optLong(TITME));
                reply.setQuoteContent(comment.optString("quote_content"));
                // A reply counts as a quote exactly when quote_content is non-empty.
                reply.setQuote(!StringUtil.isEmpty(reply.getQuoteContent()));
                List<TopicContentModel> contentList = new ArrayList<TopicContentModel>();
                JSONArray blocks = comment.optJSONArray(CONTENT);
                for (int j = 0; blocks != null && j < blocks.length(); j++) {
                    TopicContentModel content = new TopicContentModel();
                    // Comment blocks keep their type as an int through setType (0 text, 1 image,
                    // matching what createCommentJson sends), while article body blocks use the
                    // string setTypes.
                    content.setType(blocks.getJSONObject(j).optInt(TYPE));
                    content.setInfor(blocks.getJSONObject(j).optString(INFOR));
                    contentList.add(content);
                }
                reply.setReplyContentList(contentList);
                // has_next belongs to the page, so every reply of the page carries the same value;
                // an empty list carries none.
                reply.setHasNext(object.optInt("has_next"));
                list.add(reply);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
