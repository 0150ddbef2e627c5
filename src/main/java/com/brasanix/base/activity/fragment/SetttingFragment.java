/*
 * A settings screen fragment that shows each stored preference (reply and mention notifications,
 * message sound, picture mode, close-location and hide-location) as a button background and flips
 * the flag and its background on each click. initData creates postsService and reads
 * currentUserId, and initViews depends on both, so initData must run first; initViews then
 * inflates the layout and paints the current flags, and updateView adapts the rows to the login
 * state. Location toggles store per-user flags and send a setting to the server through
 * LocationSettingTask, which reads the shared location field. The host must supply mHandler
 * through setmHandler before the update check is used, and may supply a ClearCacheClickListener.
 */
package com.brasanix.base.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.android.model.MCShareModel;
import com.brasanix.base.activity.LoginActivity;
import com.brasanix.base.activity.UserMyPwdActivity;
import com.brasanix.base.activity.asyncTaskLoader.UserLogoutAsyncTaskLoader;
import com.brasanix.base.activity.constant.IntentConstant;
import com.brasanix.base.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.helper.MCForumLaunchShareHelper;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.forum.android.api.util.HttpClientUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.update.android.os.service.helper.MCUpdateChecker;
import com.brasanix.update.android.os.service.helper.UpdateOSServiceHelper;

public class SetttingFragment extends BaseFragment{

    private Button backBtn, replyNotificationFlagBtn, picModeBtn, clearCacheBth;
    private Button RecomAppBtn, MentionFriendNotificationFlagBtn;
    private Button modificationPasswordBtn, updateBtn;
    private TextView logoutText;
    private PostsService postsService;
    private Button messageVoiceFlagBtn;

    private ClearCacheClickListener clearCacheClickListener;
    /**
     * User id that keys the close-location and hide-location flags; read in initData and read
     * again in each updateView call, so flag reads follow the user who is logged in at that
     * moment.
     */
    private long currentUserId;
    private Button closeLocationBtn;
    /**
     * A static field, so every instance of this fragment shares it and it refers to the button
     * from the most recently inflated layout.
     */
    private static  Button hideLocationBtn;
    private ImageView hideLineImg;
    private TextView hideDescText;
    private LinearLayout  hideBox;
    private RelativeLayout replyBox;
    private RelativeLayout mentionBox;
    private Activity activity;
    /**
     * Assigned only through setmHandler; the update-check callback posts to it, so it must be set
     * before the update button is pressed.
     */
    private Handler mHandler;
    /**
     * Holds only the most recently started location task, which is the one onDestroy cancels.
     */
    private LocationSettingTask locationSettingTask;
    /**
     * Value passed to createLocationJson when a LocationSettingTask starts: the click handlers set
     * 0 when hiding is being turned on or both flags are on, and 1 otherwise.
     */
    private int location;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The super call's return value is discarded; the inherited view field, which initViews
        // assigns, is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // Kept for the click listeners, dialogs and tasks below, which run after this call and use
        // it as their Context.
        activity = getActivity();

        postsService = new PostsServiceImpl(activity);
        // Read once here; updateView reads it again so that a later login or logout changes which
        // user's location flags are used.
        currentUserId = new UserServiceImpl(activity).getLoginUserId();
    }
    
    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
               // Inflated without a parent and stored in the inherited view field, which
               // onCreateView returns and updateView searches.
               view = inflater.inflate(mcResource.getLayoutId("mc_forum_settting_fragment"), null);
        modificationPasswordBtn = (Button)view.findViewById(mcResource.getViewId("mc_forum_modification_password_btn"));
        replyNotificationFlagBtn = (Button)view.findViewById(mcResource.getViewId("mc_forum_user_reply_notification_flag_btn"));
        picModeBtn = (Button)view.findViewById(mcResource.getViewId("mc_forum_pic_mode_btn"));
        clearCacheBth = (Button)view.findViewById(mcResource.getViewId("mc_forum_clear_cache_btn"));
        backBtn = (Button)view.findViewById(mcResource.getViewId("mc_forum_back_btn"));
        RecomAppBtn = (Button)view.findViewById(mcResource.getViewId("mc_forum_recom_app_btn"));
        MentionFriendNotificationFlagBtn = (Button)view.findViewById(mcResource.getViewId("mc_forum_mention_friend_notification_flag_btn"));
        updateBtn = (Button)view.findViewById(mcResource.getViewId("mc_forum_update_btn"));
        logoutText =(TextView)view.findViewById(mcResource.getViewId("mc_forum_user_logout_text"));
        messageVoiceFlagBtn = (Button)view.findViewById(mcResource.getViewId("mc_forum_message_voice_flag_btn"));
        closeLocationBtn=(Button)view.findViewById(mcResource.getViewId("mc_forum_close_location_flag_btn"));
        hideLocationBtn=(Button)view.findViewById(mcResource.getViewId("mc_forum_hide_location_flag_btn"));
        hideLineImg=(ImageView)view.findViewById(mcResource.getViewId("mc_forum_hide_location_voice_line"));
        hideDescText=(TextView)view.findViewById(mcResource.getViewId("mc_forum_hide_location_text"));
        hideBox=(LinearLayout)view.findViewById(mcResource.getViewId("mc_forum_hide_location_box"));
        replyBox=(RelativeLayout)view.findViewById(mcResource.getViewId("mc_forum_user_reply_box"));
        mentionBox=(RelativeLayout)view.findViewById(mcResource.getViewId("mc_forum_mention_reply_box"));
        
        // For these flags, true shows mc_forum_select3_2 and false shows mc_forum_select3_1; the
        // click handlers below keep the same mapping.
        if(postsService.getReplyNotificationFlag()) {
            replyNotificationFlagBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_2"));
        } else {
            replyNotificationFlagBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_1"));
        }

        if(postsService.getMentionFriendNotificationFlag()) {
            MentionFriendNotificationFlagBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_2"));
        } else {
            MentionFriendNotificationFlagBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_1"));
        }

        if(postsService.getMessageVoiceFlag()) {
            messageVoiceFlagBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_2"));
        } else {
            messageVoiceFlagBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_1"));
        }

        // Picture mode uses the reverse mapping: true shows select3_1 and false shows select3_2,
        // and the picModeBtn click handler follows the same reversal.
        if(SharedPreferencesDB.getInstance(getActivity()).getPicModeFlag()) {
            picModeBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_1"));
        } else {
            picModeBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_2"));
        }
        
        // The location flags come from the inherited sharedPreferencesDB field and are stored per
        // user, so each is read with currentUserId.
        if(sharedPreferencesDB.getColseLocationFlag(currentUserId)) {
            closeLocationBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_2"));
        } else {
            closeLocationBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_1"));
        }
        
        if(sharedPreferencesDB.getHideLocationFlag(currentUserId)) {
            hideLocationBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_2"));
        } else {
            hideLocationBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_1"));
        }
        // The hide-location controls appear only when a user is logged in and the close-location
        // flag is on; for example, logged in with close on shows them, and logged out hides them
        // whatever the flag.
        if(new UserServiceImpl(activity).isLogin()){
            if(sharedPreferencesDB.getColseLocationFlag(currentUserId)){
                isHideLocation(true);
            }
            else{
                isHideLocation(false);
            }
        }
        else{
            isHideLocation(false);
        }
        // Applies the login-dependent rows and labels, and for a logged-in user repeats the
        // close-location check above.
        updateView();
        return view;
    }
    /**
     * Public so the host can refresh the screen after the login state changes. currentUserId is
     * refreshed first so the flag check in the logged-in branch reads the new user's flag. When
     * logged out, the logout, reply and mention rows are hidden and the password button is
     * relabelled as login; that branch leaves the hide-location controls as they are.
     */
    public  void updateView(){
        currentUserId = new UserServiceImpl(activity).getLoginUserId();
        if(!new UserServiceImpl(activity).isLogin()){
            view.findViewById(mcResource.getViewId("mc_forum_logout_line")).setVisibility(View.GONE);
            view.findViewById(mcResource.getViewId("mc_forum_mention_friend_line")).setVisibility(View.GONE);
            view.findViewById(mcResource.getViewId("mc_forum_reply_line")).setVisibility(View.GONE);
            modificationPasswordBtn.setText(mcResource.getString("mc_forum_user_login"));
            replyBox.setVisibility(View.GONE);
            mentionBox.setVisibility(View.GONE);
            logoutText.setVisibility(View.GONE);
        }
        else{
            view.findViewById(mcResource.getViewId("mc_forum_logout_line")).setVisibility(View.VISIBLE);
            view.findViewById(mcResource.getViewId("mc_forum_mention_friend_line")).setVisibility(View.VISIBLE);
            view.findViewById(mcResource.getViewId("mc_forum_reply_line")).setVisibility(View.VISIBLE);
            replyBox.setVisibility(View.VISIBLE);
            mentionBox.setVisibility(View.VISIBLE);
            logoutText.setVisibility(View.VISIBLE);
            modificationPasswordBtn.setText(mcResource.getString("mc_forum_password_setting"));
           if(sharedPreferencesDB.getColseLocationFlag(currentUserId)){
               isHideLocation(true);
            }
            else{
                isHideLocation(false);
            }
        }
    }


    @Override
    protected void initWidgetActions() {
        // Logout asks for confirmation first; only the positive button starts
        // UserLogoutAsyncTaskLoader, and the cancel button has no listener, so it just closes the
        // dialog.
        logoutText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                    .setMessage(getResources().getString(mcResource.getStringId("mc_forum_logout_dialog")))
                    .setNegativeButton(getResources().getString(mcResource.getStringId("mc_forum_dialog_cancel")), null)
                    .setPositiveButton(mcResource.getStringId("mc_forum_dialog_confirm"), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserLogoutAsyncTaskLoader asyncTaskLoader = new UserLogoutAsyncTaskLoader(activity);
                            asyncTaskLoader.setTaskExecuteDelegate(new TaskExecuteDelegate() {
                                
                                @Override
                                public void executeSuccess(String url) {
                                    // Runs only after the loader reports success; executeFail is
                                    // empty, so a failed logout leaves notifications, stored user
                                    // data and cookies unchanged.
                                    clearNotification();
                                    MCForumHelper.onLogoutClick(activity);
                                    // Resets the stored icon URL to an empty string and then
                                    // removes the stored user info.
                                    sharedPreferencesDB.setIconUrl("");
                                    sharedPreferencesDB.removeUserInfo();
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    activity.startActivity(intent);
                                    // Clears cookies for the base request URL read from string
                                    // resources.
                                    HttpClientUtil.clearCookie(activity.getApplicationContext(), MCResource.getInstance(activity).getString("mc_discuz_base_request_url"));
                                    // Resets the three message counters to zero.
                                    MessageControllerHelper.getInstance().updateMsgNum(activity.getApplicationContext(), 0, 0, 0);
                                }
                                
                                @Override
                                public void executeFail() {
                                    
                                }
                            });
                            asyncTaskLoader.execute();
                        }
                    }).show();
            }
        });
        
        // Opens the password screen when a user is logged in and the login screen otherwise, which
        // matches the label updateView sets on this button.
        modificationPasswordBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(new UserServiceImpl(activity).isLogin()){
                    Intent intent = new Intent(activity, UserMyPwdActivity.class);
                    startActivity(intent);
                }
                else{
                    // The activity, not the fragment, starts LoginActivity. The result with
                    // request code REQUEST_CODE_SET therefore goes to the host activity's onActivityResult.
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivityForResult(intent, IntentConstant.REQUEST_CODE_SET);
                }
            }
        });
        
        replyNotificationFlagBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each toggle reads the stored flag, shows the background for the opposite state,
                // and stores the opposite value; reading the stored flag rather than the drawable
                // keeps the two in step.
                if(postsService.getReplyNotificationFlag()) {
                    replyNotificationFlagBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_1"));
                    postsService.setReplyNotificationFlag(false);
                } else {
                    replyNotificationFlagBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_2"));
                    postsService.setReplyNotificationFlag(true);
                }
            }
        });
        
        clearCacheBth.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clear-cache work is delegated to the host's listener; if none has been set, the
                // click does nothing.
                if(getClearCacheClickListener() != null) {
                    clearCacheClickListener.onClearCacheClick(v);
                }
            }
        });
        
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Back closes the host activity itself.
                getActivity().finish();;
            }
        });
        
        RecomAppBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the share flow with the app's download link.
                share();
            }
        });
        
        MentionFriendNotificationFlagBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(postsService.getMentionFriendNotificationFlag()) {
                    MentionFriendNotificationFlagBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_1"));
                    postsService.setMentionFriendNotificationFlag(false);
                } else {
                    MentionFriendNotificationFlagBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_2"));
                    postsService.setMentionFriendNotificationFlag(true);
                }
            }
        });
        
        messageVoiceFlagBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(postsService.getMessageVoiceFlag()) {
                    messageVoiceFlagBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_1"));
                    postsService.setMessageVoiceFlag(false);
                } else {
                    messageVoiceFlagBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_2"));
                    postsService.setMessageVoiceFlag(true);
                }
            }
        });

        picModeBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Follows the reversed mapping from initViews: switching from true to false shows
                // select3_2, and switching from false to true shows select3_1.
                if(SharedPreferencesDB.getInstance(getActivity()).getPicModeFlag()) {
                    picModeBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_2"));
                    SharedPreferencesDB.getInstance(getActivity()).setPicModeFlag(false);
                } else {
                    picModeBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_1"));
                    SharedPreferencesDB.getInstance(getActivity()).setPicModeFlag(true);
                }
            }
        });

        updateBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The progress dialog stays open until the update callback runs; both outcomes
                // cancel it.
                final ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(getResources().getString(mcResource.getStringId("mc_forum_update_loding")));
                progressDialog.show();
                
                UpdateOSServiceHelper.startUpdateNoticeService(activity, new MCUpdateChecker.UpdateCallBack() {
                    
                    @Override
                    public void updateResult(final boolean isUpdate) {
                        // The result is posted to mHandler so the dialog and toast are handled on
                        // that handler's thread. Only the no-update case shows the toast.
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                if(isUpdate) {
                                    progressDialog.cancel();
                                } else {
                                    progressDialog.cancel();
                                    Toast.makeText(activity, getResources().getString(mcResource.getStringId("mc_forum_update_new")), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        });
        closeLocationBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Turning close-location off always hides the hide-location controls; turning it
                // on shows them only for a logged-in user.
                if(sharedPreferencesDB.getColseLocationFlag(currentUserId)) {
                    closeLocationBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_1"));
                    sharedPreferencesDB.setColseLocationFlag(false, currentUserId);
                    isHideLocation(false);
                } else {
                    closeLocationBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_2"));
                    sharedPreferencesDB.setColseLocationFlag(true, currentUserId);
                    if(new UserServiceImpl(activity).isLogin()){
                        isHideLocation(true);
                    }
                    else{
                        isHideLocation(false);
                    }
                }
                // Sends a location setting only for a logged-in user whose hide flag is on: close
                // now on sends 0, close now off sends 1. For example, with hide on, turning close
                // on starts a task with location 0; with hide off, no task starts either way.
                if(new UserServiceImpl(activity).isLogin()){
                    if(sharedPreferencesDB.getColseLocationFlag(currentUserId)&&sharedPreferencesDB.getHideLocationFlag(currentUserId)){
                        location=0;
                        locationSettingTask=new LocationSettingTask();
                        locationSettingTask.execute();
                    }
                    if(!sharedPreferencesDB.getColseLocationFlag(currentUserId)&& sharedPreferencesDB.getHideLocationFlag(currentUserId)){
                        location=1;
                        locationSettingTask=new LocationSettingTask();
                        locationSettingTask.execute();
                        }
                        }
            }

        });

        hideLocationBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Unlike the close toggle, this one starts a task on every click, without a login
                // check: turning hide off sends 1, and turning it on sends 0.
                if(sharedPreferencesDB.getHideLocationFlag(currentUserId)) {
                    sharedPreferencesDB.setHideLocationFlag(false,currentUserId);
                    location=1;
                    hideLocationBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_1"));
                } else {
                    sharedPreferencesDB.setHideLocationFlag(true, currentUserId);
                    location=0;
                    hideLocationBtn.setBackgroundResource(mcResource.getDrawableId("mc_forum_select3_2"));
                }
                // A new task is created for each click because an AsyncTask can be executed only
                // once; the older task is no longer referenced, so onDestroy can cancel only this
                // one.
                locationSettingTask=new LocationSettingTask();
                locationSettingTask.execute();
            }

        });
    }
    
    /**
     * Builds the share content from string resources and passes it to MCForumLaunchShareHelper
     * with the host activity.
     */
    private void share() {
        MCShareModel shareModel = new MCShareModel();
        shareModel.setDownloadUrl(mcResource.getString("mc_share_download_url"));
        shareModel.setTitle(mcResource.getString("app_name"));
        shareModel.setContent(mcResource.getString("mc_forum_default_share_content"));
        shareModel.setType(6);
        MCForumLaunchShareHelper.share(activity, shareModel);
    }
    /**
     * Shows or hides the hide-location box, its divider line and its description together, so the
     * three never differ in visibility.
     */
    private  void isHideLocation(boolean istrue){
        if(istrue){
            hideBox.setVisibility(View.VISIBLE);
            hideLineImg.setVisibility(View.VISIBLE);
            hideDescText.setVisibility(View.VISIBLE);
        }
        else{ 
            hideBox.setVisibility(View.GONE);
            hideLineImg.setVisibility(View.GONE);
            hideDescText.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host to handle the clear-cache button; this fragment only forwards the
     * click.
     */
    public interface ClearCacheClickListener {
        public void onClearCacheClick(View v);
    }

    public ClearCacheClickListener getClearCacheClickListener() {
        return clearCacheClickListener;
    }

    public void setClearCacheClickListener(ClearCacheClickListener clearCacheClickListener) {
        this.clearCacheClickListener = clearCacheClickListener;
    }

    /**
     * Returns the handler the host supplied; it is null until setmHandler is called.
     */
    public Handler getmHandler() {
        return mHandler;
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    //提交隐藏地址设置
    private class LocationSettingTask extends AsyncTask<Void, Void, String> {
        /**
         * Filled in onPreExecute on the main thread, so the value of location at the moment
         * execute is called is the one sent, even if a later click changes the field.
         */
        String locationJson="";
        protected void onPreExecute() {
            super.onPreExecute();
            // Logs the location value this task will send.
            MCLogUtil.e("test", "hidden==" + location);
            locationJson=new UserServiceImpl(activity).createLocationJson(location);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Sends the setting in the background; the returned string, or null, goes to
            // onPostExecute.
            return new UserServiceImpl(activity).locationSetting(locationJson);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A non-null result is treated as an error code, converted to a message and shown to
            // the user; null shows nothing.
            if(result!= null){
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(activity,
                        result));
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the most recent location task when the fragment is destroyed, interrupting its
        // background call if it is still running.
        if(locationSettingTask!=null){
                locationSettingTask.cancel(true);
        }
    }

}
