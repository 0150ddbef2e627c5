/*
 * Follows another user and reports the result through an optional delegate. The constructor builds
 * a UserInfoModel from the id and nickname of the user to follow. The background step first stores
 * that user locally as a mention friend, then sends a "follow" request through the user service.
 * On the UI thread, any error code text is toasted, and rs == 1 triggers executeSuccess while any
 * other value triggers executeFail. A null result triggers nothing.
 */
package com.brasanix.base.activity.asyncTaskLoader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasanix.base.activity.delegate.PostsDetailDelegate;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

public class FollowUserAsyncTask extends AsyncTask<Void, Void, BaseModel> {

    private UserService             userService;

    private MentionFriendService mentionFriendService;

    private Context                 context;

    // user to follow
    protected UserInfoModel         userInfo;

    /**
     * Owner id passed to addLocalForumMentionFriend; the followed user's id lives in userInfo, not
     * here.
     */
    private long                    userId;

    private PostsDetailDelegate postsDetailDelegate;

    public FollowUserAsyncTask(Context context, long userId, long attentionUserId,
                               String attentionUserName) {
        this.context = context;
        this.userId = userId;
        this.userService = new UserServiceImpl(context);
        this.mentionFriendService = new MentionFriendServiceImpl(context);
        userInfo = new UserInfoModel();
        this.userInfo.setUserId(attentionUserId);
        userInfo.setNickname(attentionUserName);
    }

    @Override
    protected BaseModel doInBackground(Void... params) {
        
        // The local mention-friend record is written before the network request and whatever that
        // request returns.
        mentionFriendService.addLocalForumMentionFriend(userId, userInfo);
        return userService.manageUser(userInfo.getUserId(), "follow");
    }

    @Override
    protected void onPostExecute(BaseModel result) {
        super.onPostExecute(result);
        if (result != null) {
            // The error text is shown whether or not rs is 1, so a successful follow can still
            // toast a server message.
            if (!StringUtil.isEmpty(result.getErrorCode())) { // 失败
                Toast.makeText(context, result.getErrorCode(), Toast.LENGTH_SHORT).show();
            }
            if (result.getRs() == 1) { // 成功
                if(postsDetailDelegate != null){
                    postsDetailDelegate.executeSuccess();
                }
            } else {
                if(postsDetailDelegate != null){
                    postsDetailDelegate.executeFail();
                }
            }
        }
    }

    public PostsDetailDelegate getPostsDetailDelegate() {
        return postsDetailDelegate;
    }

    public void setPostsDetailDelegate(PostsDetailDelegate postsDetailDelegate) {
        this.postsDetailDelegate = postsDetailDelegate;
    }

}
