/*
 * Fills a list of users as rows showing the name, gender, online status, an optional distance, a
 * follow button, a chat button and a lazily loaded avatar. getView reuses each row's holder and
 * adjusts the row by flagUserstatus: 0 hides the location and follow controls, 1 hides only the
 * location, and 2 shows the distance. Tapping follow starts a FollowUserAsyncTask or an
 * UnfollowUserAsyncTask, chosen by the model's isFollow. Both call the user service in the
 * background and, on success, flip isFollow on the shared model so the next bind and the next tap
 * see the new state. Started tasks are collected in asyncTaskList for the owner to reach.
 */
package com.brasanix.base.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.activity.adapter.holder.UserFriendsAdapterHolder;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.msg.activity.MsgChatRoomFragmentActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends BaseAdapter implements MCConstant {

    /**
     * The prefix put in front of the distance text.
     */
    private final String TEXT_BLANL = "   ";

    private Context context;

    private List<UserInfoModel> userInfoList;

    private LayoutInflater inflater;

    private Handler mHandler;

    private MCResource mcResource;

    private UserService userService;

    private MentionFriendService mentionFriendService;

    private long currentUserId;

    /**
     * Sets the row layout mode: 0 hides both location and follow, 1 hides location only, 2 shows
     * the distance when one is known.
     */
    private int flagUserstatus;

    /**
     * Every follow or unfollow task started from a row is added here and never removed by this
     * class.
     */
    private List<AsyncTask> asyncTaskList;

    private AsyncTaskLoaderImage asyncTaskLoaderImage;

    private Fragment fragment;

    public FriendAdapter(Context context, List<UserInfoModel> userInfoList, Handler mHandler,
            AsyncTaskLoaderImage asyncTaskLoaderImage, int flagUserstatus, Fragment fragment) {
        this.context = context;
        this.userInfoList = userInfoList;
        this.inflater = LayoutInflater.from(context);
        this.mHandler = mHandler;
        this.mcResource = MCResource.getInstance(context);
        this.userService = new UserServiceImpl(context);
        this.mentionFriendService = new MentionFriendServiceImpl(context);
        // The id is read once at construction and passed to each task. The self-check on click
        // reads the login id again.
        this.currentUserId = userService.getLoginUserId();
        this.flagUserstatus = flagUserstatus;
        asyncTaskList = new ArrayList<AsyncTask>();
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        this.fragment = fragment;
    }

    public List<UserInfoModel> getUserInfoList() {
        return userInfoList;
    }

    public void setUserInfoList(List<UserInfoModel> userInfoList) {
        this.userInfoList = userInfoList;
    }

    @Override
    public int getCount() {
        return getUserInfoList().size();
    }

    @Override
    public Object getItem(int position) {
        return getUserInfoList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the user's id, not the list position.
        return getUserInfoList().get(position).getUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserInfoModel userInfoModel = getUserInfoList().get(position);
        convertView = getUserFriendsConvertView(convertView);
        final UserFriendsAdapterHolder holder = (UserFriendsAdapterHolder) convertView.getTag();
        if (flagUserstatus == 0 || flagUserstatus == 1) {
            holder.getUserLocationBox().setVisibility(View.GONE);
        }
        else if (flagUserstatus == 2) {
            // The location box is shown when a location string exists or the distance is
            // non-negative. In that case the text is built from the distance alone.
            if (!(StringUtil.isEmpty(userInfoModel.getLocation()))
                    || userInfoModel.getDistance() >= 0) {
                holder.getUserGenderText().setPadding(0, 3, 0, 0);
                holder.getUserLocationBox().setVisibility(View.VISIBLE);
                // With an integer distance of 800, 800 / 1000 gives "0", so the raw "800" goes
                // into the first format string. A distance of 2500 gives "2" for the second format
                // string.
                String distance = userInfoModel.getDistance() / 1000 + "";
                if (distance.equals("0")) {
                    distance = userInfoModel.getDistance() + "";
                    distance = TEXT_BLANL
                            + MCStringBundleUtil.resolveString(
                                    mcResource.getStringId("mc_forum_surround_distance_str1"),
                                    distance, context);
                }
                else {
                    distance = TEXT_BLANL
                            + MCStringBundleUtil.resolveString(
                                    mcResource.getStringId("mc_forum_surround_distance_str2"),
                                    distance, context);
                }
                holder.getUserLocationText().setText(distance);
            }
            else {
                holder.getUserLocationBox().setVisibility(View.GONE);
            }

        }

        holder.getUserNameText().setText(userInfoModel.getNickname());
        // Gender codes: 1 man, 0 secret, 2 woman. For any other value the text and color left from
        // the row's previous use stay as they were.
        if (userInfoModel.getGender() == 1) {
            holder.getUserGenderText().setText(
                    mcResource.getString("mc_forum_user_gender_man"));
            holder.getUserGenderText().setTextColor(
                    context.getResources().getColor(
                            mcResource.getColorId("mc_forum_user_boy_color")));
        }
        else if (userInfoModel.getGender() == 0) {
            holder.getUserGenderText().setText(
                    mcResource.getString("mc_forum_gender_secrecy"));
            holder.getUserGenderText().setTextColor(
                    context.getResources().getColor(
                            mcResource.getColorId("mc_forum_text_normal_color")));
        }
        else if (userInfoModel.getGender() == 2) {
            holder.getUserGenderText().setText(
                    mcResource.getString("mc_forum_user_gender_woman"));
            holder.getUserGenderText().setTextColor(
                    context.getResources().getColor(
                            mcResource.getColorId("mc_forum_user_girl_color")));
        }
        if (userInfoModel.getStatus() == 1) {
            holder.getUserStatusText().setVisibility(View.VISIBLE);
        }
        else {
            holder.getUserStatusText().setVisibility(View.GONE);
        }

        SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB.getInstance(context);
        // The chat button is made visible whenever the stored version string differs from "2.0".
        if (!sharedPreferencesDB.getdiscusVersion().equals("2.0")) {
            holder.getBlackUserBtn().setVisibility(View.VISIBLE);
        }

        if (flagUserstatus == 0) {
            holder.getFollowUser().setVisibility(View.GONE);
        }
        else {
            holder.getFollowUser().setVisibility(View.VISIBLE);
            // The icon reflects the model's isFollow, which the tasks update after a successful
            // call, so a rebind shows the current state.
            if (userInfoModel.getIsFollow() == 1) {
                holder.getFollowUser().setBackgroundResource(
                        mcResource.getDrawableId("mc_forum_icon14"));
            }
            else {
                holder.getFollowUser().setBackgroundResource(
                        mcResource.getDrawableId("mc_forum_icon6"));
            }
        }

        holder.getFollowUser().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A user cannot follow themself. The row's user id is compared with the current
                // login id, and a match only shows a toast.
                if (userService.getLoginUserId() != userInfoModel.getUserId()) {
                    if (userInfoModel.getIsFollow() == 1) {
                        UnfollowUserAsyncTask unfollowUserAsyncTask = new UnfollowUserAsyncTask(holder);
                        asyncTaskList.add(unfollowUserAsyncTask);
                        // The parameter order must match doInBackground: the Long user id first,
                        // then the UserInfoModel.
                        unfollowUserAsyncTask.execute(currentUserId, userInfoModel);
                    }
                    else {
                        FollowUserAsyncTask followUserAsyncTask = new FollowUserAsyncTask(
                                holder);
                        asyncTaskList.add(followUserAsyncTask);
                        followUserAsyncTask.execute(currentUserId, userInfoModel);
                    }
                }
                else {
                    Toast.makeText(context, mcResource.getString("mc_forum_no_myselft"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

            }
        });
        holder.getBlackUserBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the chat screen with the row user's id, nickname, icon and block status as
                // extras.
                Intent blackIntent = new Intent(context, MsgChatRoomFragmentActivity.class);
                blackIntent.putExtra("chatUserId", userInfoModel.getUserId());
                blackIntent.putExtra("chatUserNickname", userInfoModel.getNickname());
                blackIntent.putExtra("chatUserIcon", userInfoModel.getIcon());
                blackIntent.putExtra("blackUserStatus", userInfoModel.getBlackStatus());
                context.startActivity(blackIntent);

            }
        });
        // The default head image is set first, so a row reused for another user never shows the
        // previous avatar while loading or when images are off.
        holder.getUserIconImg().setBackgroundResource(mcResource.getDrawableId("mc_forum_head"));
        updateUserIconImage(userInfoModel.getIcon(), convertView, holder.getUserIconImg());
        holder.getUserIconImg().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MCForumHelper.getForumConfig().gotoUserInfo(
                        (Activity) context, mcResource,userInfoModel.getUserId());
            }
        });
        return convertView;
    }

    /**
     * A new row is inflated and given a fresh holder stored as its tag. A recycled row reuses the
     * holder in its tag, so view lookups happen only once per row.
     */
    private View getUserFriendsConvertView(View convertView) {
        UserFriendsAdapterHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    mcResource.getLayoutId("mc_forum_user_friends_item"), null);
            holder = new UserFriendsAdapterHolder();
            initUserFriendsAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        }
        else {
            holder = (UserFriendsAdapterHolder) convertView.getTag();
        }
        if (holder == null) {
            initUserFriendsAdapterHolder(convertView, holder);
        }
        return convertView;
    }

    private void initUserFriendsAdapterHolder(View convertView, UserFriendsAdapterHolder holder) {

        holder.setUserIconImg((ImageView) convertView.findViewById(mcResource
                .getViewId("mc_forum_user_icon_img")));
        holder.setUserNameText((TextView) convertView.findViewById(mcResource
                .getViewId("mc_forum_user_name_text")));
        holder.setUserGenderText((TextView) convertView.findViewById(mcResource
                .getViewId("mc_forum_user_gender_text")));
        holder.setUserStatusText((ImageView) convertView.findViewById(mcResource
                .getViewId("mc_forum_user_status_text")));
        holder.setBlackUserBtn((Button) convertView.findViewById(mcResource
                .getViewId("mc_forum_black_user_btn")));
        holder.setFollowUser((Button) convertView.findViewById(mcResource
                .getViewId("mc_forum_follow_user_btn")));

        holder.setUserLocationBox((RelativeLayout) convertView.findViewById(mcResource
                .getViewId("mc_forum_user_location_box")));
        holder.setUserLocationText((TextView) convertView.findViewById(mcResource
                .getViewId("mc_forum_user_location_text")));
        holder.setLevelBox((LinearLayout) convertView.findViewById(mcResource
                .getViewId("mc_forum_level_box")));
        holder.setUserItemBox((RelativeLayout) convertView.findViewById(mcResource
                .getViewId("mc_forum_user_info_title_box")));

    }

    private void updateUserIconImage(final String imgUrl, final View convertView,
            final ImageView userIconImg) {
        // The URL tag is set before the image-mode check. Any older load still running for this
        // reused row then fails the tag comparison and is dropped.
        userIconImg.setTag(imgUrl);
        SharedPreferencesDB spdb = SharedPreferencesDB.getInstance(context);
        // When image mode is off, nothing is requested and the default head image stays.
        if (!spdb.getPicModeFlag()) {
            return;
        }
        asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(imgUrl,
                "brasanixSmallPreview"), new AsyncTaskLoaderImage.BitmapImageCallback() {

            public void onImageLoaded(final Bitmap image, String url) {
                if (image != null) {
                    // The callback may arrive off the UI thread, so the update is posted through
                    // the handler.
                    mHandler.post(new Runnable() {
                        public void run() {
                            // The image view is looked up again from the row, the bitmap is
                            // checked against recycling, and the row must still show this icon.
                            ImageView imageViewByTag = (ImageView) convertView.findViewById(mcResource
                                    .getViewId("mc_forum_user_icon_img"));
                            if (image != null && !image.isRecycled() && imgUrl != null
                                    && imgUrl.equals(imageViewByTag.getTag())) {
                                imageViewByTag.setBackgroundDrawable(new BitmapDrawable(image));
                            }
                        }
                    });
                }
            }
        });
    }

    public List<AsyncTask> getAsyncTaskList() {
        return asyncTaskList;
    }

    /**
     * Follows the row user through the service and, on success, marks the model as followed, adds
     * the user to the local mention list in a separate thread, and switches the icon.
     */
    private class FollowUserAsyncTask extends AbstractAsyncTask {
        public FollowUserAsyncTask(UserFriendsAdapterHolder holder) {
            super(holder);
        }

        protected void onPreExecute() {
            // The button stays disabled until onPostExecute, which stops a second request while
            // one is running.
            holder.getFollowUser().setEnabled(false);
        }

        @Override
        protected BaseModel getFollowCode(long currentUserId, long focusId) {
            return userService.manageUser(focusId, "follow");
        }

        @Override
        protected void changeState(final UserInfoModel userInfoModel) {
            if (userInfoModel != null) {
                // Changing the shared model makes the next tap on this row choose unfollow.
                userInfoModel.setIsFollow(1);
            }
            // 关注用户成功后，同步到本地 。
            try {
                new Thread(new Runnable() {
                    public void run() {
                        mentionFriendService.addLocalForumMentionFriend(currentUserId,
                                userInfoModel);
                    }
                }).start();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            holder.getFollowUser().setBackgroundResource(
                    mcResource.getDrawableId("mc_forum_icon14"));
        }
    }

    /**
     * The reverse of the follow task: it unfollows through the service, clears isFollow, removes
     * the user from the local mention list in a separate thread, and restores the follow icon.
     */
    private class UnfollowUserAsyncTask extends AbstractAsyncTask {
        public UnfollowUserAsyncTask(UserFriendsAdapterHolder holder) {
            super(holder);
        }

        protected void onPreExecute() {
            holder.getFollowUser().setEnabled(false);
        }

        @Override
        protected BaseModel getFollowCode(long currentUserId, long focusId) {
            return userService.manageUser(focusId, "unfollow");
        }

        @Override
        protected void changeState(final UserInfoModel userInfoModel) {
            if (userInfoModel != null) {
                userInfoModel.setIsFollow(0);
            }
            // 取消关注后，会将该关注用户数据删除 。
            new Thread(new Runnable() {
                public void run() {
                    mentionFriendService.deletedLocalForumMentionFriend(currentUserId,
                            userInfoModel);
                }
            }).start();

            // This call runs on the UI thread right after the delete thread is started and does
            // not wait for it to finish.
            mentionFriendService.getFroumMentionFriend(currentUserId);
            holder.getFollowUser().setBackgroundResource(mcResource.getDrawableId("mc_forum_icon6"));
        }
    }

    /**
     * Shared flow for both tasks: the subclass's onPreExecute disables the button, getFollowCode
     * runs the service call in the background, and onPostExecute re-enables the button and calls
     * changeState only when the result reports success.
     */
    private abstract class AbstractAsyncTask extends AsyncTask<Object, Void, BaseModel> {

        protected UserFriendsAdapterHolder holder;

        protected UserInfoModel userInfo;

        public AbstractAsyncTask(UserFriendsAdapterHolder holder) {
            this.holder = holder;
        }

        protected abstract void onPreExecute();

        protected abstract BaseModel getFollowCode(long currentUserId, long focusId);

        protected abstract void changeState(UserInfoModel userInfoModel);

        @Override
        protected BaseModel doInBackground(Object... params) {
            long currentUserId = (Long) params[0];
            // The model is kept in a field so onPostExecute can pass it to changeState on the UI
            // thread.
            userInfo = (UserInfoModel) params[1];
            long focusId = userInfo.getUserId();
            return getFollowCode(currentUserId, focusId);
        }

        @Override
        protected void onPostExecute(BaseModel result) {
            // The button is re-enabled whatever the outcome, including a null result.
            holder.getFollowUser().setEnabled(true);
            if (result != null) {
                // Any non-empty error code is shown as a toast, and this check is separate from
                // the success check below.
                if (!StringUtil.isEmpty(result.getErrorCode())) {
                    Toast.makeText(context, result.getErrorCode(), Toast.LENGTH_SHORT).show();
                }
                // The state changes only when rs is 1. Any other value, or a null result, leaves
                // the model and the icon unchanged.
                if (result.getRs() == 1) {
                    changeState(userInfo);
                }
            }
        }
    }
}
