package com.brasanix.base.activity.delegate;

import com.brasanix.forum.android.model.UserInfoModel;

/**
 * Hands the friend picked on the mention screen back to the reply bar that opened it.
 */
public class MentionFriendReturnDelegate {

    /** The reply bar to tell; a user id below 0 means nothing was picked. */
    public interface OnMentionChannelListener {
        void changeMentionFriend(UserInfoModel mentionFriend);
    }

    private static final MentionFriendReturnDelegate INSTANCE = new MentionFriendReturnDelegate();

    /**
     * Holds a single listener and is null until set. A new set replaces the old one.
     */
    private OnMentionChannelListener onMentionChannelListener;

    public static MentionFriendReturnDelegate getInstance() {
        return INSTANCE;
    }

    /**
     * Despite the Login in their names, these get and set the mention listener.
     */
    public OnMentionChannelListener getOnLoginChannelListener() {
        return onMentionChannelListener;
    }

    public void setOnLoginChannelListener(OnMentionChannelListener onMentionChannelListener) {
        this.onMentionChannelListener = onMentionChannelListener;
    }
}
