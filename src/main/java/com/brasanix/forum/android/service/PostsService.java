package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.PollItemModel;
import com.brasanix.forum.android.model.PollTopicModel;
import com.brasanix.forum.android.model.PortalModel;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.PhotoModel;
import com.brasanix.forum.android.model.UploadPictureModel;

import java.util.List;
import com.brasanix.forum.android.model.SettingModel;

/**
 * Topics and posts. A failed list comes back as one topic carrying the error message.
 */
public interface PostsService {

    /**
     * A board's topics.
     *
     * @param sortby all, new, marrow (essence) or top
     * @param filterType typeid or sortid to keep one classification (filterId), else null or ""
     */
    List<TopicModel> getTopicList(long boardId, int page, int pageSize, String sortby,
            String filterType, int filterId);

    /** The newest topics; the first page is kept and isLocal reads the kept one. */
    List<TopicModel> getPostTimeTopicList(long boardId, int page, int pageSize, boolean isLocal,
            String sortby);

    /** The essence topics; the first page is kept and isLocal reads the kept one. */
    List<TopicModel> getEssenceTopicList(long boardId, int page, int pageSize, boolean isLocal,
            String sortby);

    /** The topics nearby kept from the last network answer, or null. */
    List<TopicModel> getLocalSurroudTopic();

    /**
     * The topics within radius of the point, from the server. getLocalSurroudTopic reads back the
     * kept answer.
     */
    List<TopicModel> getNetSurroudTopic(double longitude, double latitude, int radius, int page,
            int pageSize);

    /**
     * A page of the topics matching keyword. A failure comes back as one topic carrying the error
     * message.
     */
    List<TopicModel> searchTopicList(long userId, long boardId, String keyword, int page,
            int pageSize, int searchId);

    /**
     * @param type topic, reply or favorite
     */
    List<TopicModel> getUserTopicList(long userId, int page, int pageSize, String type);

    /**
     * The portal modules; a failed answer comes back as one module carrying the error message.
     * Modules are not kept, so isLocal asks the server all the same.
     */
    List<PortalModel> getModuleList(boolean isLocal);

    /**
     * A portal module's list; the first item carries the module's recommended items
     * (getPortalRecommList), and has no title when the module lists nothing else. The first page
     * is kept per module and isLocal reads the kept one (null when none is kept).
     */
    List<TopicModel> getPortalRecommTopicList(int page, int pageSize, boolean isLocal,
            long moduleId);

    /** The topics with a picture; the first page is kept and isLocal reads the kept one. */
    List<TopicModel> getPicTopicList(int page, int pageSize, boolean isLocal);

    /**
     * A page of the posts that mention the user, the newest first; on failure the first item
     * carries the error code.
     */
    List<PostsNoticeModel> getAtPostsNoticeList(int page, int pageSize);

    /**
     * A page of the replies to the user's posts, like getAtPostsNoticeList.
     */
    List<PostsNoticeModel> getPostsNoticeList(int page, int pageSize);

    /**
     * Reads back what setReplyNotificationFlag stored.
     */
    boolean getReplyNotificationFlag();

    /**
     * Reads back what setMentionFriendNotificationFlag stored.
     */
    boolean getMentionFriendNotificationFlag();

    /**
     * Reads back what setMessageVoiceFlag stored.
     */
    boolean getMessageVoiceFlag();

    /**
     * A page of a topic: on page 1 the topic first (post type 1), then its replies (post type 0);
     * authorId other than 0 keeps that user's replies only.
     */
    List<PostsModel> getPosts(long boardId, long topicId, long authorId, int page, int pageSize);

    /**
     * @param type topic, or post for the reply pid
     */
    BaseModel support(long tid, long pid, String type);

    /**
     * @param type favorite or delfavorite
     * @return null when done, else the message of the failure
     */
    String favoriteTopic(long id, String idType, String type);

    /** Votes for the items (ids joined by commas) and answers the poll's items with their counts. */
    List<PollItemModel> getUserPolls(long boardId, long topicId, String itemId);

    /** Keeps when the user voted in the topic's poll and until when its results show. */
    void updatePollPosts(long userId, long topicId, long deadTime, long pollTime);

    /** Until when the results of the topic's poll show for the user, 0 when they never voted. */
    long getPollDeadTime(long topicId, long userId);

    /**
     * The detail of one announcement, by its id.
     */
    AnnoModel getAnnoDetail(long announceId);

    /** Signs the logged-in user in through the forum's plug-in. */
    BaseModel getThePlugsignForResult();

    /**
     * A user's photos: type "list" gives the albums, "img" the photos of album albumId. The first
     * photo carries the page's error and has_next.
     */
    List<PhotoModel> getPhotoList(long userId, String type, int albumId, int page, int pageSize);

    /**
     * Describes an upload: the kind (image, audio), the file, where it goes and what it is for
     * (forum, pm).
     */
    String createUploadJson(String type, String path, long boardId, int sortId, String from);

    /**
     * uploadJson is the description createUploadJson made for this path.
     */
    UploadPictureModel uploadImage(String path, String uploadJson, long userId, long boardId,
            String aid);

    /**
     * uploadJson is the description createUploadJson made for this path, as for uploadImage.
     */
    UploadPictureModel uploadAttachment(String uploadJson, String path, String aid);

    /**
     * Kept for getReplyNotificationFlag to read back.
     */
    void setReplyNotificationFlag(boolean flag);

    /**
     * Kept for getMentionFriendNotificationFlag to read back.
     */
    void setMentionFriendNotificationFlag(boolean flag);

    /**
     * Kept for getMessageVoiceFlag to read back.
     */
    void setMessageVoiceFlag(boolean flag);

    /**
     * The settings of a board ("0": of the forum) for the logged-in user, from the server.
     */
    SettingModel getSettingModel(String boardId, boolean isLocal);

    /**
     * The post's content as a JSON list of blocks: the text split at splitChar, a piece starting
     * with tagImg is the url of a picture, then the audio (url and seconds) when there is one.
     */
    String createPublishTopicJson(String content, String splitChar, String tagImg,
            List<UserInfoModel> mentionedFriends, String audioPath, int audioDuration);

    /** The same blocks as content models, to show a post before the server has it. */
    List<TopicContentModel> createContentList(String content, String splitChar, String tagImg,
            List<UserInfoModel> mentionedFriends, String audioPath, Integer audioDuration);

    /** Publishes a topic; with a poll (null for none) the topic is a poll topic. */
    BaseModel publishTopic(long boardId, String title, String content, boolean pageFromNotBoard,
            double longitude, double latitude, String location, int requireLocation, String aid,
            long typeId, int isOnlyAuthor, SettingModel settingModel, PollTopicModel poll);

    /**
     * A reply to topicId. It takes the same location, attachment and settings arguments as
     * publishTopic.
     */
    BaseModel replyTopic(long boardId, long topicId, String content, String title,
            long toReplyId, boolean isQuote, long pageFrom, double longitude, double latitude,
            String location, int requireLocation, String aid, SettingModel settingModel);

    /**
     * Edits (type 5) or deletes one's own topic; null when done, else the error message.
     */
    String deleteOrUpdateTopic(long boardId, long topicId, long postsId, String title,
            String content, int type, String aid, String updateAid);

    /**
     * Edits (type 5) or deletes one's own reply; null when done, else the error message.
     */
    String deleteOrUpdateReply(long boardId, long replyId, String content, int type,
            long topicId, String aid, String updateAid, String quoteContent);
}
