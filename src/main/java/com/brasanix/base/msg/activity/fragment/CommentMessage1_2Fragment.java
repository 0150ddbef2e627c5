package com.brasanix.base.msg.activity.fragment;

import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;

import java.util.List;

/**
 * Replies to the user's posts; clearing the count here resets the stored reply model and the
 * message counter for the logged-in user.
 */
public class CommentMessage1_2Fragment extends BaseAtComment1_2Fragment {

    @Override
    protected List<PostsNoticeModel> getPostsNoticeList() {
        // page and pageSize come from the base fragment.
        return postsService.getPostsNoticeList(page, pageSize);
    }

    @Override
    protected void changeCount() {
        // Keeps the stored reply time and sets the unread count to 0.
        sharedPreferencesDB.setReplyModel(sharedPreferencesDB.getReplyTime(sharedPreferencesDB.getUserId()), 0, sharedPreferencesDB.getUserId());
        // The controller's reply count also goes to 0, so it agrees with the stored model.
        MessageControllerHelper.getInstance().updateMsgNum(activity, MessageControllerHelper.MSG_REPLY, 0, sharedPreferencesDB.getUserId());
    }
}
