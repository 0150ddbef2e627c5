/*
 * Sits between the screens and the forum server: most methods fetch raw JSON through a
 * RestfulApiRequester class and pass it to a matching helper that builds models. The board,
 * portal, picture and nearby-topic lists can also be served from ForumCacheDBUtil. With isLocal
 * set they read the kept JSON and return null when none is kept. Otherwise they fetch, and a first
 * page that comes back without an error is saved for the next local read. Notification and sound
 * flags are kept in SharedPreferencesDB and poll deadlines in PollPostsDBUtil. Publish, reply and
 * edit calls build their content, poll and attachment strings here before sending them.
 */
package com.brasanix.forum.android.service.impl;

import org.json.JSONArray;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.UserInfoModel;
import android.content.Context;

import com.brasanix.forum.android.api.PortalRestfulApiRequester;
import com.brasanix.forum.android.api.PostsRestfulApiRequester;
import com.brasanix.forum.android.api.MessageRestfulApiRequester;
import com.brasanix.forum.android.api.TopicListRestfulApiRequester;
import com.brasanix.forum.android.db.ForumCacheDBUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.forum.android.service.impl.helper.HeartMsgServiceImplHelper;
import com.brasanix.forum.android.db.PollPostsDBUtil;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.PollItemModel;
import com.brasanix.forum.android.model.PollTopicModel;
import com.brasanix.forum.android.model.PortalModel;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.service.impl.helper.PortalServiceImplHelper;
import com.brasanix.forum.android.service.impl.helper.PostsServiceImplHelper;
import com.brasanix.forum.android.service.impl.helper.TopicListServiceImplHelper;
import com.brasanix.forum.android.api.PeopleRestfulApiRequester;
import com.brasanix.forum.android.model.PhotoModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.service.impl.helper.PeopleServiceImplHelper;

import org.json.JSONObject;

import java.util.List;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.service.impl.helper.SettingServiceImplHelper;

/**
 * Topics and posts from the server.
 */
public class PostsServiceImpl implements PostsService {

    /**
     * Application context shared by every requester, helper and database call.
     */
    private Context context;

    public PostsServiceImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Always fetched from the server; nothing is kept for this list.
     */
    public List<TopicModel> getTopicList(long boardId, int page, int pageSize, String sortby,
            String filterType, int filterId) {
        String json = TopicListRestfulApiRequester.getTopicList(context, boardId, page, pageSize,
                sortby, filterType, filterId);
        return TopicListServiceImplHelper.getTopicList(json, context);
    }

    /**
     * Uses the news-topic table of the cache, keyed by board id.
     */
    public List<TopicModel> getPostTimeTopicList(long boardId, int page, int pageSize,
            boolean isLocal, String sortby) {
        return getKeptTopicList(ForumCacheDBUtil.TABLE_NEWS_TOPIC, boardId, page, pageSize,
                isLocal, sortby);
    }

    /**
     * Same first-page caching as the post-time list, but in the essence-topic table.
     */
    public List<TopicModel> getEssenceTopicList(long boardId, int page, int pageSize,
            boolean isLocal, String sortby) {
        return getKeptTopicList(ForumCacheDBUtil.TABLE_ESSENCE_TOPIC, boardId, page, pageSize,
                isLocal, sortby);
    }

    /**
     * Nearby topics are kept under id 0, whatever position they were fetched for; returns null
     * when nothing is kept.
     */
    public List<TopicModel> getLocalSurroudTopic() {
        String json = ForumCacheDBUtil.getInstance(context).getJson(
                ForumCacheDBUtil.TABLE_SURROUND_TOPIC, 0);
        return json == null ? null : TopicListServiceImplHelper.getTopicList(json, context);
    }

    /**
     * A first page is kept under id 0, so a later local read shows the topics near the last
     * position fetched.
     */
    public List<TopicModel> getNetSurroudTopic(double longitude, double latitude, int radius,
            int page, int pageSize) {
        String json = TopicListRestfulApiRequester.getSurroundTopic(context, longitude, latitude,
                radius, page, pageSize);
        // Kept before parsing, so the kept copy does not depend on whether the helper can build
        // models from it.
        keep(ForumCacheDBUtil.TABLE_SURROUND_TOPIC, 0, page, json);
        return TopicListServiceImplHelper.getTopicList(json, context);
    }

    /**
     * Plain server search; results are not kept.
     */
    public List<TopicModel> searchTopicList(long userId, long boardId, String keyword, int page,
            int pageSize, int searchId) {
        String json = TopicListRestfulApiRequester.searchTopicList(context, userId, boardId,
                keyword, page, pageSize, searchId);
        return TopicListServiceImplHelper.getTopicList(json, context);
    }

    /**
     * Plain server fetch of one user's topics; nothing is kept.
     */
    public List<TopicModel> getUserTopicList(long userId, int page, int pageSize, String type) {
        String json = TopicListRestfulApiRequester.getUserTopicList(context, userId, page,
                pageSize, type);
        return TopicListServiceImplHelper.getTopicList(json, context);
    }

    /**
     * The first page is kept per board in the table; isLocal answers the kept page (null when
     * none is kept) without asking the server.
     */
    private List<TopicModel> getKeptTopicList(String table, long boardId, int page, int pageSize,
            boolean isLocal, String sortby) {
        String json;
        if (isLocal) {
            json = ForumCacheDBUtil.getInstance(context).getJson(table, boardId);
            if (json == null) {
                return null;
            }
        } else {
            // Sends no filter type and a filter id of 0, unlike getTopicList, which passes the
            // caller's filter.
            json = TopicListRestfulApiRequester.getTopicList(context, boardId, page, pageSize,
                    sortby, null, 0);
            keep(table, boardId, page, json);
        }
        return TopicListServiceImplHelper.getTopicList(json, context);
    }

    /** Keeps a good answer for the first page. */
    private void keep(String table, long id, int page, String json) {
        // An empty string from formJsonRS is taken as success here, as in favoriteTopic. Later
        // pages and error answers leave the kept copy alone; for example, fetching page 2 never
        // overwrites page 1.
        if (page == 1 && "".equals(BaseJsonHelper.formJsonRS(json, context))) {
            ForumCacheDBUtil.getInstance(context).saveJson(table, id, json);
        }
    }

    /**
     * Fetches the module list from the server on every call and keeps nothing.
     */
    public List<PortalModel> getModuleList(boolean isLocal) {
        return PortalServiceImplHelper.getModuleList(
                PortalRestfulApiRequester.getModuleList(context), context);
    }

    /**
     * Recommended topics are kept per module id through the cache's portal methods, under the same
     * first-page, no-error rule as keep.
     */
    public List<TopicModel> getPortalRecommTopicList(int page, int pageSize, boolean isLocal,
            long moduleId) {
        ForumCacheDBUtil cache = ForumCacheDBUtil.getInstance(context);
        String json;
        if (isLocal) {
            json = cache.getPortalJson(moduleId);
            if (json == null) {
                return null;
            }
        } else {
            json = PortalRestfulApiRequester.getPortalList(context, moduleId, page, pageSize);
            if (page == 1 && "".equals(BaseJsonHelper.formJsonRS(json, context))) {
                cache.savePortalJson(moduleId, json);
            }
        }
        return PortalServiceImplHelper.getPortalTopicList(json, context);
    }

    /**
     * Picture topics are kept under id 0 in the picture table, under the same first-page rule.
     */
    public List<TopicModel> getPicTopicList(int page, int pageSize, boolean isLocal) {
        String json;
        if (isLocal) {
            json = ForumCacheDBUtil.getInstance(context).getJson(ForumCacheDBUtil.TABLE_PIC_TOPIC, 0);
            if (json == null) {
                return null;
            }
        } else {
            json = PortalRestfulApiRequester.getPicTopicList(context, page, pageSize);
            keep(ForumCacheDBUtil.TABLE_PIC_TOPIC, 0, page, json);
        }
        return PortalServiceImplHelper.getPicTopicList(json, context);
    }

    /**
     * Fetches notices of the "at" kind from the notify list.
     */
    public List<PostsNoticeModel> getAtPostsNoticeList(int page, int pageSize) {
        return HeartMsgServiceImplHelper.getPostsNoticeList(
                MessageRestfulApiRequester.getNotifyList(context, "at", page, pageSize));
    }

    /**
     * Fetches notices of the "post" kind from the same notify endpoint.
     */
    public List<PostsNoticeModel> getPostsNoticeList(int page, int pageSize) {
        return HeartMsgServiceImplHelper.getPostsNoticeList(
                MessageRestfulApiRequester.getNotifyList(context, "post", page, pageSize));
    }

    /**
     * Flag read from local preferences, not from the server.
     */
    public boolean getReplyNotificationFlag() {
        return SharedPreferencesDB.getInstance(context).getReplyNotificationFlag();
    }

    public boolean getMentionFriendNotificationFlag() {
        return SharedPreferencesDB.getInstance(context).getMentionFriendNotificationFlag();
    }

    public boolean getMessageVoiceFlag() {
        return SharedPreferencesDB.getInstance(context).getMessageVoiceFlag();
    }

    /**
     * Posts of a topic; authorId is passed through to the server unchanged.
     */
    public List<PostsModel> getPosts(long boardId, long topicId, long authorId, int page,
            int pageSize) {
        String json = PostsRestfulApiRequester.getPosts(context, boardId, topicId, authorId, page,
                pageSize);
        return PostsServiceImplHelper.getPosts(json, context);
    }

    /**
     * The server answer is wrapped as a BaseModel that carries its result and any error.
     */
    public BaseModel support(long tid, long pid, String type) {
        String json = PostsRestfulApiRequester.support(context, tid, pid, type);
        return PostsServiceImplHelper.getBaseModel(json, context);
    }

    /**
     * Returns null on success and the error text otherwise. For example, an answer that formJsonRS
     * reads as "" gives null.
     */
    public String favoriteTopic(long id, String idType, String type) {
        String json = PostsRestfulApiRequester.favorite(context, id, idType, type);
        String error = BaseJsonHelper.formJsonRS(json, context);
        return "".equals(error) ? null : error;
    }

    /**
     * Sends the chosen item ids and returns the poll items built from the answer.
     */
    public List<PollItemModel> getUserPolls(long boardId, long topicId, String itemId) {
        String json = PostsRestfulApiRequester.poll(context, boardId, topicId, itemId);
        return PostsServiceImplHelper.getUserPolls(json, context);
    }

    /**
     * Records a poll locally; nothing is sent to the server.
     */
    public void updatePollPosts(long userId, long topicId, long deadTime, long pollTime) {
        PollPostsDBUtil.getInstance(context).savePoll(userId, topicId, deadTime, pollTime);
    }

    /**
     * Read from the local poll table for this topic and user.
     */
    public long getPollDeadTime(long topicId, long userId) {
        return PollPostsDBUtil.getInstance(context).getDeadTime(topicId, userId);
    }

    public AnnoModel getAnnoDetail(long announceId) {
        String json = PostsRestfulApiRequester.getAnnoDetail(context, announceId);
        return PostsServiceImplHelper.getAnnoDetail(json, context);
    }

    /**
     * Sends a plugSign request and wraps the answer as a BaseModel.
     */
    public BaseModel getThePlugsignForResult() {
        String json = PostsRestfulApiRequester.plugSign(context);
        return PostsServiceImplHelper.getBaseModel(json, context);
    }

    /**
     * Photo list from the people API for the given user and album.
     */
    public List<PhotoModel> getPhotoList(long userId, String type, int albumId, int page,
            int pageSize) {
        String json = PeopleRestfulApiRequester.getPhotoList(context, userId, type, albumId, page,
                pageSize);
        return PeopleServiceImplHelper.getPhotoList(json, context);
    }

    /**
     * Any exception while building the object yields the string "{}".
     */
    public String createUploadJson(String type, String path, long boardId, int sortId,
            String from) {
        try {
            return new JSONObject().put("type", type).put("path", path).put("boardId", boardId)
                    .put("sortId", sortId).put("from", from).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /**
     * Hands the upload to uploadAttachment, which sends the file at path.
     */
    public UploadPictureModel uploadImage(String path, String uploadJson, long userId,
            long boardId, String aid) {
        return uploadAttachment(uploadJson, path, aid);
    }

    /**
     * The file is sent through the message-file upload, and the local path is recorded on the
     * returned model as its change path.
     */
    public UploadPictureModel uploadAttachment(String uploadJson, String path, String aid) {
        String json = PeopleRestfulApiRequester.uploadMessageFile(context, path);
        UploadPictureModel model = PeopleServiceImplHelper.getUploadModel(json, context);
        model.setChangePath(path);
        return model;
    }

    /**
     * Stored in local preferences only.
     */
    public void setReplyNotificationFlag(boolean flag) {
        SharedPreferencesDB.getInstance(context).setReplyNotificationFlag(flag);
    }

    public void setMentionFriendNotificationFlag(boolean flag) {
        SharedPreferencesDB.getInstance(context).setMentionFriendNotificationFlag(flag);
    }

    public void setMessageVoiceFlag(boolean flag) {
        SharedPreferencesDB.getInstance(context).setMessageVoiceFlag(flag);
    }

    /**
     * isLocal is the callers' choice of a kept copy; the settings always come from the server.
     */
    public SettingModel getSettingModel(String boardId, boolean isLocal) {
        String json = PostsRestfulApiRequester.getSetting(context, boardId);
        return SettingServiceImplHelper.getSettingModel(json, context);
    }

    /**
     * Builds the content block array: a piece starting with tagImg becomes an image block holding
     * the rest of the piece, and any other piece that is not blank becomes a text block. For
     * example, "hi,#imga.jpg, " split on "," with tagImg "#img" gives a text block "hi" and an
     * image block "a.jpg"; the blank " " is dropped. An audio block with its duration in desc is
     * added last. If building fails part way, the blocks built so far are returned.
     */
    public String createPublishTopicJson(String content, String splitChar, String tagImg,
            List<UserInfoModel> mentionedFriends, String audioPath, int audioDuration) {
        JSONArray blocks = new JSONArray();
        try {
            // String.split treats splitChar as a regular expression, so characters with regex
            // meaning must be escaped by the caller.
            for (String piece : content.split(splitChar)) {
                if (piece.startsWith(tagImg)) {
                    blocks.put(new JSONObject().put("type", "image")
                            .put("infor", piece.substring(tagImg.length())));
                } else if (piece.trim().length() > 0) {
                    blocks.put(new JSONObject().put("type", "text").put("infor", piece));
                }
            }
            if (!StringUtil.isEmpty(audioPath)) {
                blocks.put(new JSONObject().put("type", "audio").put("infor", audioPath)
                        .put("desc", audioDuration));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blocks.toString();
    }

    public List<TopicContentModel> createContentList(String content, String splitChar,
            String tagImg, List<UserInfoModel> mentionedFriends, String audioPath,
            Integer audioDuration) {
        // A null audio duration is sent as 0.
        return PostsServiceImplHelper.getContentList(createPublishTopicJson(content, splitChar,
                tagImg, mentionedFriends, audioPath, audioDuration == null ? 0 : audioDuration));
    }

    /**
     * isOnlyAuthor, hidden and anonymous posting (settingModel) are not sent: the forum offers
     * none of them.
     */
    public BaseModel publishTopic(long boardId, String title, String content,
            boolean pageFromNotBoard, double longitude, double latitude, String location,
            int requireLocation, String aid, long typeId, int isOnlyAuthor,
            SettingModel settingModel, PollTopicModel poll) {
        // The poll string is null when there is no poll.
        String json = PostsRestfulApiRequester.publishTopic(context, boardId, title, content,
                typeId, aid, longitude, latitude, location, requireLocation, createPollJson(poll));
        return PostsServiceImplHelper.getBaseModel(json, context);
    }

    /** The poll as the server takes it: {"type", "poll_item_list":[{"name"}]}; null for none. */
    private String createPollJson(PollTopicModel poll) {
        if (poll == null) {
            return null;
        }
        JSONArray items = new JSONArray();
        try {
            // Only each item's name is sent. A failure returns null, which publishTopic passes on
            // as no poll.
            for (PollItemModel item : poll.getPooList()) {
                items.put(new JSONObject().put("name", item.getPollName()));
            }
            return new JSONObject().put("type", poll.getPoolType()).put("poll_item_list", items)
                    .toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the reply with its location and attachment ids and wraps the answer as a BaseModel.
     */
    public BaseModel replyTopic(long boardId, long topicId, String content, String title,
            long toReplyId, boolean isQuote, long pageFrom, double longitude, double latitude,
            String location, int requireLocation, String aid, SettingModel settingModel) {
        String json = PostsRestfulApiRequester.replyTopic(context, boardId, topicId, content,
                title, toReplyId, isQuote, aid, longitude, latitude, location, requireLocation);
        return PostsServiceImplHelper.getBaseModel(json, context);
    }

    /**
     * Sends a reply id of 0, which is what distinguishes a topic edit from a reply edit in the
     * shared updatePosts call. Returns null on success and the error text otherwise.
     */
    public String deleteOrUpdateTopic(long boardId, long topicId, long postsId, String title,
            String content, int type, String aid, String updateAid) {
        String json = PostsRestfulApiRequester.updatePosts(context, boardId, topicId, 0, title,
                content, type, joinAid(aid, updateAid));
        String error = BaseJsonHelper.formJsonRS(json, context);
        return "".equals(error) ? null : error;
    }

    /**
     * Sends an empty title together with the reply id; returns null on success and the error text
     * otherwise.
     */
    public String deleteOrUpdateReply(long boardId, long replyId, String content, int type,
            long topicId, String aid, String updateAid, String quoteContent) {
        String json = PostsRestfulApiRequester.updatePosts(context, boardId, topicId, replyId,
                "", content, type, joinAid(aid, updateAid));
        String error = BaseJsonHelper.formJsonRS(json, context);
        return "".equals(error) ? null : error;
    }

    /** The new attachments and the kept ones, joined by commas. */
    private String joinAid(String aid, String updateAid) {
        // For example, aid "3" and updateAid "7,8" give "3,7,8"; an empty aid and a null updateAid
        // give "".
        if (StringUtil.isEmpty(aid)) {
            return updateAid == null ? "" : updateAid;
        }
        return StringUtil.isEmpty(updateAid) ? aid : aid + "," + updateAid;
    }
}
