package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.PhotoModel;
import com.brasanix.forum.android.model.UploadPictureModel;

import java.util.List;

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

    List<TopicModel> getNetSurroudTopic(double longitude, double latitude, int radius, int page,
            int pageSize);

    List<TopicModel> searchTopicList(long userId, long boardId, String keyword, int page,
            int pageSize, int searchId);

    /**
     * @param type topic, reply or favorite
     */
    List<TopicModel> getUserTopicList(long userId, int page, int pageSize, String type);

    /**
     * A page of the posts that mention the user, the newest first; on failure the first item
     * carries the error code.
     */
    List<PostsNoticeModel> getAtPostsNoticeList(int page, int pageSize);

    /**
     * A page of the replies to the user's posts, like getAtPostsNoticeList.
     */
    List<PostsNoticeModel> getPostsNoticeList(int page, int pageSize);

    boolean getReplyNotificationFlag();

    boolean getMentionFriendNotificationFlag();

    boolean getMessageVoiceFlag();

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

    UploadPictureModel uploadImage(String path, String uploadJson, long userId, long boardId,
            String aid);

    UploadPictureModel uploadAttachment(String uploadJson, String path, String aid);

    void setReplyNotificationFlag(boolean flag);

    void setMentionFriendNotificationFlag(boolean flag);

    void setMessageVoiceFlag(boolean flag);
}
