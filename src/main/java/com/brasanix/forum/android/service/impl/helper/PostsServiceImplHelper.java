/*
 * Turns the server's JSON answers about topics into models: a topic's pages, a poll vote, a plain
 * result, an announcement and stored content lists. Each public reader first asks formJsonRS
 * (formJsonCode for announcements) for an error message, where an empty one means success, and
 * otherwise puts that message on a single model. getPosts hands the topic object to getTopic and
 * reads each reply itself, and both share the private readers for content blocks, extra panels and
 * manage panels. getTopic hangs the poll and the activity on the first content block. An exception
 * while parsing is replaced by what the error reader gives for "{}".
 */
package com.brasanix.forum.android.service.impl.helper;

import android.content.Context;

import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.ActivityTopicModel;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.ExtraPanelModel;
import com.brasanix.forum.android.model.ManagePanelModel;
import com.brasanix.forum.android.model.PollItemModel;
import com.brasanix.forum.android.model.PollTopicModel;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the topic answers. A page of a topic is {"topic" (page 1 only), "list":[reply], "page",
 * "has_next", "total_num"}; content blocks are {"type": text|image|audio, "infor",
 * "originalInfo", "desc"}; a topic's poll is "poll_info" {"poll_status", "type", "poll_id",
 * "poll_item_list":[{"poll_item_id", "name", "total_num", "percent"}]}; an activity topic's box is
 * "activityInfo" {"title", "summary", "image", "type", "action_desc", "apply", "verified"}.
 */
public class PostsServiceImplHelper extends BaseJsonHelper {

    /**
     * The topic (post type 1, page 1 only) and its replies (post type 0), or for a failed answer
     * one post carrying the error message.
     */
    public static List<PostsModel> getPosts(String json, Context context) {
        // Filled in answer order: the topic entry, when present, comes before the replies.
        List<PostsModel> list = new ArrayList<PostsModel>();
        String error = formJsonRS(json, context);
        if (StringUtil.isEmpty(error)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Read once from the page and copied onto every reply, so each reply knows whether
                // another page follows.
                int hasNext = jsonObject.optInt("has_next");
                // A page without a "topic" object yields only replies; a page with neither topic
                // nor list yields an empty list, not an error entry.
                JSONObject topicJson = jsonObject.optJSONObject("topic");
                if (topicJson != null) {
                    PostsModel posts = new PostsModel();
                    posts.setRs(1);
                    posts.setPostType(1);
                    // The whole page is passed as well, because the topic takes has_next and
                    // total_num from the page, not from its own object.
                    posts.setTopic(getTopic(topicJson, jsonObject));
                    list.add(posts);
                }
                JSONArray array = jsonObject.optJSONArray("list");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    ReplyModel reply = new ReplyModel();
                    reply.setRs(1);
                    reply.setReplyPostsId(object.optLong("reply_posts_id"));
                    reply.setReplyUserId(object.optLong("user_id"));
                    reply.setUserNickName(object.optString("user_nick_name"));
                    reply.setIcon(object.optString("icon"));
                    // The icon URL is left empty here; only the raw icon value is kept.
                    reply.setIconUrl("");
                    reply.setPosition(object.optInt("position"));
                    reply.setPostsDate(object.optLong("posts_date"));
                    // A missing status counts as 1, while replyStatus is always set to 1 whatever
                    // the answer holds.
                    reply.setStatus(object.optInt("status", 1));
                    reply.setReplyStatus(1);
                    // Only an is_quote of exactly 1 marks a quote; 0, any other number or a
                    // missing key give false.
                    reply.setQuote(object.optInt("is_quote") == 1);
                    reply.setQuoteContent(object.optString("quote_content"));
                    reply.setHasNext(hasNext);
                    reply.setReplyContentList(getContentList(object.optJSONArray("reply_content")));
                    // Built from the blocks just parsed, so it must come after
                    // setReplyContentList; for blocks text "a", image, text "b" it gives "ab".
                    reply.setShortContent(getShortContent(reply.getReplyContentList()));
                    reply.setExtraPanelModelMap(getExtraPanels(object.optJSONArray("extraPanel")));
                    reply.setManagePanelModelList(getManagePanels(object.optJSONArray("managePanel")));
                    PostsModel posts = new PostsModel();
                    posts.setRs(1);
                    posts.setPostType(0);
                    posts.setReply(reply);
                    list.add(posts);
                }
                return list;
            } catch (Exception e) {
                // Any JSON failure inside the try lands here, including one thrown by the private
                // readers, such as a non-numeric poll_id.
                error = formJsonRS("{}", context);
            }
        }
        // The error entry gets only an error code; rs is not set on it.
        PostsModel posts = new PostsModel();
        posts.setErrorCode(error);
        list.add(posts);
        return list;
    }

    /**
     * Builds the page-one topic from the topic object, with has_next and total_num taken from the
     * page object.
     */
    private static TopicModel getTopic(JSONObject object, JSONObject page) throws Exception {
        TopicModel topic = new TopicModel();
        topic.setRs(1);
        topic.setTopicId(object.optLong("topic_id"));
        topic.setBoardId(object.optLong("board_id"));
        topic.setTitle(object.optString("title"));
        topic.setUserId(object.optLong("user_id"));
        topic.setUserNickName(object.optString("user_nick_name"));
        topic.setIcon(object.optString("icon"));
        topic.setIconUrl("");
        topic.setCreateDate(object.optLong("create_date"));
        topic.setReplieCount(object.optInt("replies"));
        topic.setHitCount(object.optInt("hits"));
        topic.setEssence(object.optInt("essence"));
        topic.setTop(object.optInt("top"));
        // A missing status counts as 1, as for replies.
        topic.setStatus(object.optInt("status", 1));
        topic.setReplyStatus(1);
        topic.setType(object.optInt("type"));
        topic.setLocation(object.optString("location"));
        topic.setHasNext(page.optInt("has_next"));
        topic.setTotalNum(page.optInt("total_num"));
        List<TopicContentModel> contents = getContentList(object.optJSONArray("content"));
        JSONObject pollJson = object.optJSONObject("poll_info");
        JSONObject activityJson = object.optJSONObject("activityInfo");
        // The first-block handling runs only when the topic has a poll or an activity; otherwise
        // the content list is used as parsed.
        if (pollJson != null || activityJson != null) {
            // With no content blocks, an empty text block is added so that contents.get(0) below
            // has a block to hold the poll and activity instead of throwing.
            if (contents.isEmpty()) {
                TopicContentModel content = new TopicContentModel();
                content.setTypes("text");
                content.setInfor("");
                contents.add(content);
            }
            // the adapter reads the poll and the activity from the first block
            contents.get(0).setPollTopicModel(pollJson == null ? null : getPoll(pollJson));
            contents.get(0).setActivityTopicModel(getActivity(activityJson));
        }
        topic.setTopicContentList(contents);
        topic.setExtraPanelModelMap(getExtraPanels(object.optJSONArray("extraPanel")));
        topic.setManagePanelModelList(getManagePanels(object.optJSONArray("managePanel")));
        return topic;
    }

    /**
     * Maps each block's "type" string to a number: "image" gives 1, "audio" gives 3, and anything
     * else, including "text" or a missing type, gives 0.
     */
    private static List<TopicContentModel> getContentList(JSONArray array) throws Exception {
        List<TopicContentModel> list = new ArrayList<TopicContentModel>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            TopicContentModel content = new TopicContentModel();
            String types = object.optString("type");
            content.setTypes(types);
            content.setInfor(object.optString("infor"));
            // Blocks carry an empty base URL, so infor is used as given.
            content.setBaseUrl("");
            if ("image".equals(types)) {
                content.setType(1);
                content.setOriginalInfo(object.optString("originalInfo"));
            } else if ("audio".equals(types)) {
                content.setType(3);
                SoundModel sound = new SoundModel();
                // For audio, infor is the sound's path and "desc" is read as an int duration, 0
                // when missing or not a number.
                sound.setSoundPath(content.getInfor());
                sound.setSoundTime(object.optInt("desc"));
                content.setSoundModel(sound);
            } else {
                content.setType(0);
            }
            list.add(content);
        }
        return list;
    }

    /**
     * Only type-0 blocks count, so image and audio blocks add nothing; an empty list gives "".
     */
    private static String getShortContent(List<TopicContentModel> contents) {
        StringBuilder text = new StringBuilder();
        for (TopicContentModel content : contents) {
            if (content.getType() == 0) {
                text.append(content.getInfor());
            }
        }
        return text.toString();
    }

    private static Map<String, ExtraPanelModel> getExtraPanels(JSONArray array) throws Exception {
        // Keyed by each panel's "type", in answer order; a repeated type replaces the earlier
        // panel's value while keeping its place, and a missing type becomes the key "".
        Map<String, ExtraPanelModel> map = new LinkedHashMap<String, ExtraPanelModel>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            ExtraPanelModel panel = new ExtraPanelModel();
            panel.setTitle(object.optString("title"));
            panel.setAction(object.optString("action"));
            panel.setRecommendAdd(object.optInt("recommendAdd"));
            // True only when hasRecommendAdd is exactly 1.
            panel.setHasRecommendAdd(object.optInt("hasRecommendAdd") == 1);
            map.put(object.optString("type"), panel);
        }
        return map;
    }

    /**
     * Keeps only each panel's title and action, in answer order; a null array gives an empty list.
     */
    private static List<ManagePanelModel> getManagePanels(JSONArray array) throws Exception {
        List<ManagePanelModel> list = new ArrayList<ManagePanelModel>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ManagePanelModel panel = new ManagePanelModel();
            panel.setTitle(array.getJSONObject(i).optString("title"));
            panel.setAction(array.getJSONObject(i).optString("action"));
            list.add(panel);
        }
        return list;
    }

    private static PollTopicModel getPoll(JSONObject object) throws Exception {
        PollTopicModel poll = new PollTopicModel();
        poll.setPollStatus(object.optInt("poll_status"));
        poll.setPoolType(object.optInt("type"));
        JSONArray ids = object.optJSONArray("poll_id");
        // A missing poll_id array gives an empty int array; an entry that is not a number makes
        // getInt throw, which ends the whole page read in getPosts' catch.
        int[] pollId = new int[ids == null ? 0 : ids.length()];
        for (int i = 0; i < pollId.length; i++) {
            pollId[i] = ids.getInt(i);
        }
        poll.setPollId(pollId);
        // A missing item list gives an empty list.
        poll.setPooList(getPollItems(object.optJSONArray("poll_item_list")));
        return poll;
    }

    /** An activity's box, its apply and verified states in the same form; null for none. */
    private static ActivityTopicModel getActivity(JSONObject object) {
        if (object == null) {
            return null;
        }
        ActivityTopicModel activity = new ActivityTopicModel();
        activity.setTitle(object.optString("title"));
        activity.setSummary(object.optString("summary"));
        activity.setImage(object.optString("image"));
        activity.setType(object.optString("type"));
        activity.setActionDesc(object.optString("action_desc"));
        // The apply and verified states are read by this same method, so each can nest its own
        // apply and verified, and each is null when absent.
        activity.setApplyActivityModel(getActivity(object.optJSONObject("apply")));
        activity.setApplyActivityVerifiedModel(getActivity(object.optJSONObject("verified")));
        return activity;
    }

    private static List<PollItemModel> getPollItems(JSONArray array) throws Exception {
        List<PollItemModel> list = new ArrayList<PollItemModel>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            PollItemModel item = new PollItemModel();
            item.setRs(1);
            item.setPollItemId(object.optInt("poll_item_id"));
            item.setPollName(object.optString("name"));
            item.setTotalNum(object.optInt("total_num"));
            // percent is read as a double and narrowed to float; a missing percent makes optDouble
            // give NaN.
            item.setRatio((float) object.optDouble("percent"));
            list.add(item);
        }
        return list;
    }

    /**
     * The poll's items after a vote, or for a failed one a single item carrying rs 0 and the
     * error message.
     */
    public static List<PollItemModel> getUserPolls(String json, Context context) {
        String error = formJsonRS(json, context);
        if (StringUtil.isEmpty(error)) {
            try {
                // A successful vote without poll_item_list gives an empty list rather than an
                // error item.
                return getPollItems(new JSONObject(json).optJSONArray("poll_item_list"));
            } catch (Exception e) {
                error = formJsonRS("{}", context);
            }
        }
        List<PollItemModel> list = new ArrayList<PollItemModel>();
        PollItemModel item = new PollItemModel();
        // rs is set to 0 explicitly here, so callers can tell the failure item from real items,
        // which carry rs 1.
        item.setRs(0);
        item.setErrorCode(error);
        list.add(item);
        return list;
    }

    /**
     * rs and, for a failure, the error message.
     */
    public static BaseModel getBaseModel(String json, Context context) {
        BaseModel model = new BaseModel();
        String error = formJsonRS(json, context);
        // On success rs is 1 and the stored error code is the empty message; on failure rs is 0
        // with the message.
        model.setRs(StringUtil.isEmpty(error) ? 1 : 0);
        model.setErrorCode(error);
        return model;
    }

    /**
     * Reads one announcement; on failure the returned model carries only the error code and no rs.
     */
    public static AnnoModel getAnnoDetail(String json, Context context) {
        AnnoModel anno = new AnnoModel();
        // the error code: AnnounceActivity turns it into its message
        String error = formJsonCode(json);
        if (StringUtil.isEmpty(error)) {
            try {
                JSONObject object = new JSONObject(json);
                anno.setRs(1);
                anno.setAnnoId(object.optLong("announce_id"));
                anno.setBoardId(object.optLong("board_id"));
                anno.setTitle(object.optString("title"));
                anno.setUserId(object.optLong("user_id"));
                anno.setAuthor(object.optString("user_nick_name"));
                anno.setIcon(object.optString("icon"));
                anno.setAnnoStartDate(object.optLong("start_date"));
                // as the board's list shows an announcement's date
                anno.setAnnoStartTime(MCDateUtil.convertTime(context, anno.getAnnoStartDate(),
                        MCResource.getInstance(context), "yyyy-MM-dd"));
                // The body uses the same block reader as topics, so image and audio blocks get the
                // same type numbers.
                anno.setTopicContentList(getContentList(object.optJSONArray("content")));
                return anno;
            } catch (Exception e) {
                // Parse failures are replaced by the code formJsonCode gives for an empty object.
                error = formJsonCode("{}");
            }
        }
        anno.setErrorCode(error);
        return anno;
    }

    /**
     * The content blocks of a JSON list as createPublishTopicJson writes it.
     */
    public static List<TopicContentModel> getContentList(String contentJson) {
        // Any exception while parsing the string gives an empty list instead of an error.
        try {
            return getContentList(new JSONArray(contentJson));
        } catch (Exception e) {
            return new ArrayList<TopicContentModel>();
        }
    }
}
