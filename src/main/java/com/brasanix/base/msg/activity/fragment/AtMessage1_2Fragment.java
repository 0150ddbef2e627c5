/*
 * Lists @-mention notices by fetching the current page through the posts service, and on each
 * successful or empty refresh sets the stored @-me count to zero.
 */
package com.brasanix.base.msg.activity.fragment;

import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;

import java.util.List;

public class AtMessage1_2Fragment extends BaseAtComment1_2Fragment {


    @Override
    protected List<PostsNoticeModel> getPostsNoticeList() {

        return postsService.getAtPostsNoticeList(page, pageSize);
    }

    @Override
    protected void changeCount() {
        // The stored @-me time is read back and saved again with a count of 0 for the current
        // user, then the message controller is told the MSG_AT count is 0.
        sharedPreferencesDB.setAtMeModel(sharedPreferencesDB.getAtMeTime(sharedPreferencesDB.getUserId()), 0, sharedPreferencesDB.getUserId());
        MessageControllerHelper.getInstance().updateMsgNum(activity, MessageControllerHelper.MSG_AT, 0, sharedPreferencesDB.getUserId());
    }
}
