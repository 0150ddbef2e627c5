package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

/**
 * The users a user can mention: kept on the device, per user.
 */
public interface MentionFriendService {

    /**
     * userId picks whose kept list the friend goes into. Each user's list is separate from the
     * others.
     */
    void addLocalForumMentionFriend(long userId, UserInfoModel friend);

    void deletedLocalForumMentionFriend(long userId, UserInfoModel friend);

    List<UserInfoModel> getFroumMentionFriend(long userId);

    /**
     * The users whom the user follows, from the server, kept on the device as the user's mention
     * friends; on a failure one model carrying the error.
     */
    List<UserInfoModel> getForumMentionFriendByNet(long userId);
}
