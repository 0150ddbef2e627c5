package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.TopicModel;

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
}
