/*
 * Shows a forum user's profile page. It uses a "my" layout when the requested id equals the
 * logged-in id and an "other" layout otherwise. initData resolves the ids, initViews inflates the
 * chosen layout and binds its widgets, and refresh then starts UserInfoAsynTask, whose result
 * fills the widgets through updateView. On the own page, getSwitchName builds a panel to switch
 * account or log out; on another user's page, buttons follow, block, message or report through
 * ManageUserAsyncTask or new activities. The fields userInfoModel, isFollow, isBlack and isSwitch
 * carry state between the tasks and the click handlers.
 */
package com.brasanix.base.person.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.ImageViewerFragmentActivity;
import com.brasanix.base.activity.LoginActivity;
import com.brasanix.base.activity.ReportActivity;
import com.brasanix.base.activity.UserFriendsActivity;
import com.brasanix.base.activity.UserMyInfoActivity;
import com.brasanix.base.activity.asyncTaskLoader.UserLogoutAsyncTaskLoader;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.base.activity.view.ScaleHeaderScrollView;
import com.brasanix.base.msg.activity.MsgChatRoomFragmentActivity;
import com.brasanix.forum.android.api.util.HttpClientUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;

/**
 * 用户个人中心和他人的中心，以用户id为区分
 */
public class UserHomeActivity extends BaseFragmentActivity implements MCConstant {

    /**
     * Id of the profile being shown. Any value of 0 or below is replaced by the logged-in id, so a
     * missing id means the own page.
     */
    private long                   userId;
    /**
     * Created in initData; setUserId and every task call it, so none of them may run before
     * initData.
     */
    private UserService            userService;
    private ManageUserAsyncTask    manageUserAsyncTask;
    private SwitchUserAsyncTask    switchUserAsyncTask;
    private UserInfoAsynTask       userInfoAsynTask;
    private MentionFriendService   mentionFriendService;
    private TextView               titleText;                         // 导航栏标题
    private Button                 backBtn;
    private Button                 moreBtn;
    private Button                 manageUserBtn;
    private ScaleHeaderScrollView  myScrollView, otherScrollView;
    private LinearLayout           moreMyBox;
    private Button                 sendMsgBtn;
    private Button                 addFriendBtn;
    private LinearLayout           moreOtherBox;
    private ImageView              iconImg;
    private TextView               publishText;
    private TextView               replyText;
    private TextView               nicknameText;
    private TextView               genderText;
    private TextView               creditsText;
    private TextView               followText;
    private TextView               fansText;
    private TextView               photoText;
    private TextView               addBlackText;
    private TextView               reportText;
    private TextView               levelNameText;
    private TextView               favoritesText;
    private UserInfoModel          userInfoModel;
    /**
     * Logged-in user's id, re-read from userService on every setUserId call, so it follows an
     * account switch.
     */
    private long                   currUserId;
    /**
     * Follow state of the other user. The follow button flips it at once, before the server
     * answers, and updateView sets it to true when the loaded profile reports a follow.
     */
    private boolean                isFollow     = false;
    /**
     * Block state used by the block text's click to choose between "delblack" and "black".
     * updateView and ManageUserAsyncTask keep it in step with userInfoModel's black status.
     */
    private boolean                isBlack      = false;
    /**
     * True from SwitchUserAsyncTask.onPreExecute until a switch fails or the following profile
     * load finishes; while true, switch rows ignore clicks.
     */
    private boolean                isSwitch     = false;
    private RelativeLayout         loadingBox;
    private MCProgressBar          progressBar;
    private LinearLayout           switchUserItemBox;
    private RelativeLayout         swithcScrollView;
    /**
     * Images handed to the viewer when the avatar is tapped; updateView refills it with exactly
     * one entry per load.
     */
    private ArrayList<RichImageModel> richImageModelList;

    /**
     * Returns the resolved id, never the raw intent value, once setUserId or initData has run.
     */
    public long getUserId_2() {
        return userId;
    }

    /**
     * Stores the id, then re-reads the login id. A value of 0 or less falls back to that login id:
     * setUserId(0) with login id 42 leaves userId at 42. It needs userService from initData.
     */
    public void setUserId(long userId) {
        this.userId = userId;
        currUserId = userService.getLoginUserId();
        if (userId <= 0) {
            this.userId = currUserId;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        userService = new UserServiceImpl(this);
        // The default of 0 makes a missing "userId" extra open the own page through the check
        // below.
        userId = getIntent().getLongExtra("userId", 0);
        currUserId = userService.getLoginUserId();
        if (userId <= 0) {
            this.userId = currUserId;
        }
        mentionFriendService = new MentionFriendServiceImpl(this);
        sharedPreferencesDB = SharedPreferencesDB.getInstance(this);
        richImageModelList = new ArrayList<RichImageModel>();
    }

    @Override
    protected void initViews() {
        // The layout is chosen once here. Both layouts share the ids looked up below, and views
        // absent from the chosen layout stay null.
        if (userId == currUserId) {
            setContentView(resource.getLayoutId("mc_forum_user_home_my_view"));
            manageUserBtn = (Button) this.findViewById(resource.getViewId("mc_forum_manage_user_btn"));

        } else {
            setContentView(resource.getLayoutId("mc_forum_user_home_other_view"));
            moreBtn = (Button) this.findViewById(resource.getViewId("mc_forum_more_btn"));
        }
        backBtn = (Button) this.findViewById(resource.getViewId("mc_forum_back_btn"));
        titleText = (TextView) this.findViewById(resource.getViewId("mc_forum_more_info_text"));
        // Only the layout that contains it yields a non-null view, so just one of myScrollView and
        // otherScrollView is set.
        myScrollView = (ScaleHeaderScrollView) this.findViewById(resource.getViewId("mc_forum_my_view"));
        otherScrollView = (ScaleHeaderScrollView) this.findViewById(resource.getViewId("mc_forum_other_view"));
        loadingBox = (RelativeLayout) this.findViewById(resource.getViewId("mc_forum_loading_container"));
        progressBar = (MCProgressBar) this.findViewById(resource.getViewId("mc_forum_progress_bar"));
        // Binding happens before refresh, because the loading task's callbacks touch these
        // widgets.
        if (userId == currUserId) {
            titleText.setText(resource.getString("mc_forum_more_info"));
            updateMyView();
        } else {
            updateOtherView();
            titleText.setText(resource.getString("mc_forum_more_info_other"));
        }
        // Starts the first load only after loadingBox and progressBar are bound, since showLoading
        // uses them.
        refresh();
    }

    private void updateOtherView() {
        moreOtherBox =
                        (LinearLayout) this.findViewById(resource.getViewId("mc_forum_black_report_box"));
        iconImg = (ImageView) this.findViewById(resource.getViewId("mc_forum_user_other_icon"));
        sendMsgBtn = (Button) this.findViewById(resource.getViewId("mc_forum_send_msg_btn"));
        addFriendBtn = (Button) this.findViewById(resource.getViewId("mc_forum_add_friend_btn"));
        addBlackText = (TextView) this.findViewById(resource.getViewId("mc_forum_black_text"));
        reportText = (TextView) this.findViewById(resource.getViewId("mc_forum_report_text"));
        nicknameText = (TextView) this.findViewById(resource.getViewId("mc_forum_user_other_name"));
        genderText = (TextView) this.findViewById(resource.getViewId("mc_forum_user_other_gender"));
        creditsText =
                        (TextView) this.findViewById(resource.getViewId("mc_froum_user_other_credits"));
        followText = (TextView) this.findViewById(resource.getViewId("mc_forum_follow_other_text"));
        fansText = (TextView) this.findViewById(resource.getViewId("mc_forum_fan_other_text"));
        photoText = (TextView) this.findViewById(resource.getViewId("mc_forum_photo_other_text"));
        publishText =
                        (TextView) this.findViewById(resource.getViewId("mc_forum_publish_other_text"));
        replyText = (TextView) this.findViewById(resource.getViewId("mc_forum_reply_other_text"));
        levelNameText =
                        (TextView) this.findViewById(resource.getViewId("mc_froum_user_other_level_text"));
        ImageView imageView =
                        (ImageView) otherScrollView.findViewById(resource.getViewId("mc_forum_personal_bg"));
        // Lets the scroll view scale the header background image as the user scrolls.
        otherScrollView.scaleHeaderImage(imageView);
        // Any touch on the page closes the block/report menu. Returning false leaves the touch to
        // the scroll view, so scrolling still works.
        otherScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (moreOtherBox.getVisibility() == View.VISIBLE) {
                    moreOtherBox.setVisibility(View.GONE);
                }
                return false;
            }
        });
        sendMsgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing until a profile has loaded, because the chat screen needs its id,
                // nickname, block status and icon.
                if (userInfoModel == null) {
                    return;
                }
                Intent intent = new Intent(UserHomeActivity.this, MsgChatRoomFragmentActivity.class);
                intent.putExtra("chatUserId", userInfoModel.getUserId());
                intent.putExtra("chatUserNickname", userInfoModel.getNickname());
                intent.putExtra("blackUserStatus", userInfoModel.getBlackStatus());
                intent.putExtra("chatUserIcon", userInfoModel.getIcon());
                startActivity(intent);
            }
        });

        addFriendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling with true keeps an older request's onPostExecute from running, so
                // only the latest follow or block result shows a message.
                if (manageUserAsyncTask != null) {
                    manageUserAsyncTask.cancel(true);
                }
                // The button and isFollow are flipped before the request finishes. Starting from
                // followed, one tap shows the "follow" label and sends "unfollow"; the server
                // result only adds a message and updates userInfoModel.
                if (isFollow) {
                    addFriendBtn.setText(resource.getString("mc_forum_follow_ta"));
                    manageUserAsyncTask = new ManageUserAsyncTask();
                    manageUserAsyncTask.execute(userId, "unfollow");
                    isFollow = false;
                    addFriendBtn.setBackgroundResource(resource.getDrawableId("mc_forum_personal_icon13_n"));
                } else {
                    addFriendBtn.setText(resource.getString("mc_forum_follow_ta_sucess"));
                    manageUserAsyncTask = new ManageUserAsyncTask();
                    manageUserAsyncTask.execute(userId, "follow");
                    isFollow = true;
                    addFriendBtn.setBackgroundResource(resource.getDrawableId("mc_forum_personal_icon16_n"));
                }
            }
        });

        // In this layout userId differs from currUserId, so the else branch toggling moreOtherBox
        // is the one taken here.
        moreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userId == currUserId) {
                    if (moreMyBox.getVisibility() == View.GONE) {
                        moreMyBox.setVisibility(View.VISIBLE);
                    } else {
                        moreMyBox.setVisibility(View.GONE);
                    }
                } else {
                    if (moreOtherBox.getVisibility() == View.GONE) {
                        moreOtherBox.setVisibility(View.VISIBLE);
                    } else {
                        moreOtherBox.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Chooses "delblack" or "black" from isBlack. Unlike follow, the label changes only when
        // ManageUserAsyncTask reports success.
        addBlackText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (manageUserAsyncTask != null) {
                    manageUserAsyncTask.cancel(true);
                }
                manageUserAsyncTask = new ManageUserAsyncTask();
                if (userInfoModel != null) {
                    if (isBlack) {
                        manageUserAsyncTask.execute(userInfoModel.getUserId(), "delblack");
                    } else {
                        manageUserAsyncTask.execute(userInfoModel.getUserId(), "black");
                    }
                }
            }
        });

        reportText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userInfoModel != null) {
                    Intent intent = new Intent(UserHomeActivity.this, ReportActivity.class);
                    // Passes type 3 and the shown user's id as "oid" to the report screen.
                    intent.putExtra("reportType", 3);
                    intent.putExtra("oid", userInfoModel.getUserId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Binds the own-page widgets and handlers. Its field lookups use ids that exist only in the
     * "my" layout.
     */
    private void updateMyView() {
        moreMyBox = (LinearLayout) this.findViewById(resource.getViewId("mc_forum_more_box"));
        favoritesText =
                        (TextView) this.findViewById(resource.getViewId("mc_forum_favorites_text"));
        iconImg = (ImageView) this.findViewById(resource.getViewId("mc_forum_user_icon"));
        nicknameText = (TextView) this.findViewById(resource.getViewId("mc_forum_user_name"));
        genderText = (TextView) this.findViewById(resource.getViewId("mc_forum_user_gender"));
        creditsText = (TextView) this.findViewById(resource.getViewId("mc_froum_user_credits"));
        followText = (TextView) this.findViewById(resource.getViewId("mc_forum_follow_text"));
        fansText = (TextView) this.findViewById(resource.getViewId("mc_forum_fan_text"));
        photoText = (TextView) this.findViewById(resource.getViewId("mc_forum_photo_text"));
        publishText = (TextView) this.findViewById(resource.getViewId("mc_forum_publish_text"));
        replyText = (TextView) this.findViewById(resource.getViewId("mc_forum_reply_text"));
        levelNameText =
                        (TextView) this.findViewById(resource.getViewId("mc_froum_user_level_text"));
        ImageView imageView =
                        (ImageView) myScrollView.findViewById(resource.getViewId("mc_forum_personal_bg"));
        // swithcScrollView is the account panel and switchUserItemBox is the row container that
        // getSwitchName fills.
        swithcScrollView = (RelativeLayout) this.findViewById(resource.getViewId("mc_forum_switch_user_box"));
        switchUserItemBox = (LinearLayout) this.findViewById(resource.getViewId("mc_forum_switch_box"));
        myScrollView.scaleHeaderImage(imageView);
        myScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch closes the more menu and the account panel. Closing the panel also
                // makes the page widgets clickable again.
                if (moreMyBox.getVisibility() == View.VISIBLE) {
                    moreMyBox.setVisibility(View.GONE);
                }
                if (swithcScrollView.getVisibility() == View.VISIBLE) {
                    swithcScrollView.setVisibility(View.GONE);
                    hideClickEvent(false);
                }
                return false;
            }
        });

        favoritesText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userInfoModel != null) {
                    // Opens the topic list with type 2 for this user; the other lists use 1 and 0.
                    MCForumHelper.onTopicClick(UserHomeActivity.this, resource, v, 2, userId, userInfoModel);
                }
            }
        });

        // Toggles the account panel. While it is open the page widgets are made unclickable so
        // taps behind it do nothing.
        manageUserBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (swithcScrollView.getVisibility() == View.VISIBLE) {
                    swithcScrollView.setVisibility(View.GONE);
                    hideClickEvent(false);
                } else {
                    swithcScrollView.setVisibility(View.VISIBLE);
                    hideClickEvent(true);
                }
            }
        });
    }

    /**
     * true makes the profile widgets unclickable, false restores them. favoritesText is bound only
     * in the "my" layout, so its null check also guards manageUserBtn, which exists only there.
     */
    private void hideClickEvent(boolean bl) {
        if (bl) {
            iconImg.setClickable(false);
            fansText.setClickable(false);
            followText.setClickable(false);
            photoText.setClickable(false);
            publishText.setClickable(false);
            replyText.setClickable(false);
            if (favoritesText != null) {
                favoritesText.setClickable(false);
                manageUserBtn.setClickable(false);
            }
        } else {
            iconImg.setClickable(true);
            fansText.setClickable(true);
            followText.setClickable(true);
            photoText.setClickable(true);
            publishText.setClickable(true);
            replyText.setClickable(true);
            if (favoritesText != null) {
                favoritesText.setClickable(true);
                manageUserBtn.setClickable(true);
            }
        }
    }

    @Override
    protected void initWidgetActions() {
        // Tapping the title reloads the profile.
        titleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping your own avatar opens your info editor. For another user with an icon, the
        // viewer gets the one-entry list and the icon URL with "small" replaced by "big"; with no
        // icon, nothing happens.
        iconImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userInfoModel != null && userInfoModel.getUserId() == currUserId) {
                    startActivity(new Intent(UserHomeActivity.this, UserMyInfoActivity.class));
                } else if (userInfoModel != null
                                && !StringUtil.isEmpty(userInfoModel.getIcon())) {
                    Intent intent = new Intent(UserHomeActivity.this, ImageViewerFragmentActivity.class);
                    intent.putExtra("richImageList", richImageModelList);
                    intent.putExtra("imageUrl", userInfoModel.getIcon().replace("small", "big"));
                    startActivity(intent);
                }
            }
        });
        photoText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userInfoModel != null) {
                    Intent intent = new Intent(UserHomeActivity.this, UserPhotosActivity.class);
                    intent.putExtra("userId", userInfoModel.getUserId());
                    startActivity(intent);
                }
            }
        });
        followText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userInfoModel != null) {
                    Intent intent = new Intent(UserHomeActivity.this, UserFriendsActivity.class);
                    intent.putExtra("userId", userInfoModel.getUserId());
                    // friendType 2 here and 1 for the fans text below pick which relation list
                    // UserFriendsActivity loads.
                    intent.putExtra("friendType", 2);
                    startActivity(intent);
                }
            }
        });
        fansText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userInfoModel != null) {
                    Intent intent = new Intent(UserHomeActivity.this, UserFriendsActivity.class);
                    intent.putExtra("userId", userInfoModel.getUserId());
                    intent.putExtra("friendType", 1);
                    startActivity(intent);
                }
            }
        });
        publishText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userInfoModel != null) {
                    MCForumHelper.onTopicClick(UserHomeActivity.this, resource, v, 1, userId, userInfoModel);
                }
            }
        });
        replyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userInfoModel != null) {
                    MCForumHelper.onTopicClick(UserHomeActivity.this, resource, v, 0, userId, userInfoModel);
                }
            }
        });
    }

    /**
     * Re-resolves the ids through setUserId, which matters after a switch has changed userId, then
     * loads that user's profile on a new UserInfoAsynTask.
     */
    public void refresh() {
        setUserId(userId);
        userInfoAsynTask = new UserInfoAsynTask();
        userInfoAsynTask.execute(userId);
    }


    /**
     * Asks for confirmation before logging out. On a failed logout, executeFail does nothing, so
     * the page stays as it is.
     */
    private void logoutUser() {
        new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(resource.getStringId("mc_forum_logout_dialog")))
                        .setNegativeButton(
                                        getResources().getString(resource.getStringId("mc_forum_dialog_cancel")),
                                        null)
                        .setPositiveButton(resource.getStringId("mc_forum_dialog_confirm"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                UserLogoutAsyncTaskLoader asyncTaskLoader = new UserLogoutAsyncTaskLoader(UserHomeActivity.this);
                                                asyncTaskLoader.setTaskExecuteDelegate(new TaskExecuteDelegate() {

                                                    @Override
                                                    public void executeSuccess(String str) {
                                                        // Runs in order: close the panel and restore clicks,
                                                        // clear notifications, run the helper's logout, then
                                                        // wipe the stored user info and icon before opening
                                                        // the login screen.
                                                        swithcScrollView.setVisibility(View.GONE);
                                                        hideClickEvent(false);
                                                        clearNotification();
                                                        MCForumHelper.onLogoutClick(UserHomeActivity.this);
                                                        // 清除用户信息
                                                        sharedPreferencesDB.removeUserInfo();
                                                        sharedPreferencesDB.setIconUrl("");
                                                        // 退出到登录界面
                                                        Intent intent = new Intent(UserHomeActivity.this, LoginActivity.class);
                                                        startActivity(intent);
                                                        // 清除cookie
                                                        HttpClientUtil.clearCookie(getApplicationContext(),
                                                                        MCResource.getInstance(UserHomeActivity.this)
                                                                                        .getString("mc_discuz_base_request_url"));
                                                        // 清除首页小红点标识
                                                        MessageControllerHelper.getInstance().updateMsgNum(getApplicationContext(), 0, 0, 0l);
                                                    }

                                                    @Override
                                                    public void executeFail() {
                                                    }

                                                });
                                                asyncTaskLoader.execute();
                                            }
                                        }).show();
    }

    /**
     * Fills the widgets from a loaded profile. It must run after userInfoModel is set, because
     * getSwitchName reads that field rather than the argument.
     */
    private void updateView(UserInfoModel userInfoModel) {
        RichImageModel richImageModel = new RichImageModel();
        if (userInfoModel.getIcon() != null && !userInfoModel.getIcon().equals("")) {
            // The viewer's copy of the icon URL has "xgsize" replaced by "original"; an empty or
            // null icon leaves the image URL unset.
            richImageModel.setImageUrl(userInfoModel.getIcon().replace("xgsize",
                            "original"));
        }
        // The viewer's list holds only the shown user's icon: one entry, even without an icon.
        richImageModelList.clear();
        richImageModelList.add(richImageModel);
        // Clears any background on the avatar before the bitmap is loaded in below.
        iconImg.setBackgroundDrawable(null);
        // Gender code 1 picks the man text and colour, 0 the secrecy text and colour, and any
        // other value the woman text and colour.
        if (userInfoModel.getGender() == 1) {
            genderText.setText(resource.getStringId("mc_forum_user_gender_man"));
            genderText.setTextColor(getResources().getColor(
                            resource.getColorId("mc_forum_user_boy_color")));
        } else if (userInfoModel.getGender() == 0) {
            genderText.setText(resource.getStringId("mc_forum_gender_secrecy"));
            genderText.setTextColor(getResources().getColor(
                            resource.getColorId("mc_forum_text6_normal_color")));
        } else {
            genderText.setText(resource.getStringId("mc_forum_user_gender_woman"));
            genderText.setTextColor(getResources().getColor(
                            resource.getColorId("mc_forum_user_girl_color")));
        }
        levelNameText.setText(userInfoModel.getLevelName());
        nicknameText.setText(userInfoModel.getNickname());
        // When the stored forum type is not the "phpwind" string, the label gets getScore(); when
        // it is, a different label gets getCredits().
        if (!SharedPreferencesDB.getInstance(UserHomeActivity.this).getForumType().equals("phpwind")) {
            creditsText.setText(resource.getString("mc_forum_user_credits_label")
                            + userInfoModel.getScore());
        } else {
            creditsText.setText(resource.getString("mc_forum_user_score_label")
                            + userInfoModel.getCredits());
        }

        // Compares with the id refresh stored on the model. For your own profile, the stored icon
        // and nickname are updated and the account rows are built.
        if (userInfoModel.getUserId() == currUserId) {
            sharedPreferencesDB.setIconUrl(userInfoModel.getIcon());
            sharedPreferencesDB.setNickName(userInfoModel.getNickname());
            getSwitchName();
        } else {
            // For another user, the message button is hidden when the stored version string equals
            // "2.0"; otherwise it gets its label.
            if (sharedPreferencesDB.getdiscusVersion().equals("2.0")) {
                sendMsgBtn.setVisibility(View.GONE);
            } else {
                sendMsgBtn.setText(resource.getString("mc_forum_user_private_msg"));
            }
            moreBtn.setVisibility(View.VISIBLE);
            // A follow value of 0 shows the "follow" label; any other value shows the followed
            // label and sets isFollow.
            if (userInfoModel.getIsFollow() == 0) {
                addFriendBtn.setText(resource.getString("mc_forum_follow_ta"));
                addFriendBtn.setBackgroundResource(resource.getDrawableId("mc_forum_personal_icon13_n"));
            } else {
                addFriendBtn.setText(resource.getString("mc_forum_follow_ta_sucess"));
                isFollow = true;
                addFriendBtn.setBackgroundResource(resource.getDrawableId("mc_forum_personal_icon16_n"));
            }
            // Black status 0 offers "add black"; any other value offers "cancel black" and sets
            // isBlack.
            if (userInfoModel.getBlackStatus() == 0) {
                addBlackText.setText(getResources().getString(
                                resource.getStringId("mc_forum_add_black")));
                isBlack = false;
            } else {
                addBlackText.setText(getResources().getString(
                                resource.getStringId("mc_forum_cancel_black")));
                isBlack = true;
            }
        }
        // Removes any cached bitmap for this icon so a changed avatar is fetched again. The load
        // runs only when the stored picture-mode flag is on.
        asyncTaskLoaderImage.deleteBimap(userInfoModel.getIcon());
        if (SharedPreferencesDB.getInstance(this).getPicModeFlag()) {
            asyncTaskLoaderImage.loadAsync(
                            AsyncTaskLoaderImage.formatUrl(userInfoModel.getIcon(),
                                            "brasanixSmallPreview"),
                            new AsyncTaskLoaderImage.BitmapImageCallback() {

                                @Override
                                public void onImageLoaded(final Bitmap image, String url) {
                                    // Posts to mHandler so the bitmap is set on that handler's
                                    // thread. A null image leaves the avatar unchanged.
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (image != null) {
                                                iconImg.setImageBitmap(image);
                                            }
                                        }
                                    });

                                }
                            });
        }
    }

    /**
     * Appends a row entry with id -1 and the logout label to userInfoModel's repeat list, then
     * builds one row per entry. Two accounts in the list give three rows, with logout last. In the
     * "other" layout switchUserItemBox is null, so no rows are built there.
     */
    private void getSwitchName() {
        UserInfoModel user = new UserInfoModel();
        user.setUserId(-1);
        user.setNickname(resource.getString("mc_forum_logout"));
        userInfoModel.getRepeatList().add(user);
        if (switchUserItemBox != null) {
            switchUserItemBox.removeAllViews();
            for (int i = 0; i < userInfoModel.getRepeatList().size(); i++) {
                final UserInfoModel infoModel = userInfoModel.getRepeatList()
                                .get(i);
                View view = inflater.inflate(resource.getLayoutId("mc_forum_swithc_user_item"),
                                null);
                TextView textView = (TextView) view.findViewById(resource.getViewId("mc_forum_mention_friend_name_text"));
                ImageView imageView = (ImageView) view.findViewById(resource.getViewId("mc_forum_manage_img"));
                textView.setText(infoModel.getNickname());
                switchUserItemBox.addView(view);
                // The -1 entry gets the remove icon, and its divider is hidden.
                if (infoModel.getUserId() == -1) {
                    imageView.setBackgroundResource(resource.getDrawableId("mc_forum_remove"));
                    view.findViewById(resource.getViewId("mc_forum_manage_line_img")).setVisibility(View.GONE);
                }
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The -1 row logs out; any other row switches to that nickname, unless a
                        // switch is already under way.
                        if (infoModel.getUserId() == -1) {
                            logoutUser();
                        } else {
                            if (!isSwitch) {
                                switchUserAsyncTask = new SwitchUserAsyncTask();
                                switchUserAsyncTask.execute(infoModel.getNickname());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Disables the page widgets while loading so handlers cannot act on a half-loaded profile.
     * hideLoading undoes this.
     */
    private void showLoading() {
        hideClickEvent(true);
        loadingBox.setVisibility(View.VISIBLE);
        progressBar.show();
    }

    private void hideLoading() {
        hideClickEvent(false);
        progressBar.hide();
        loadingBox.setVisibility(View.GONE);
    }

    // 切换论坛用户资料
    private class SwitchUserAsyncTask extends AsyncTask<String, Void, UserInfoModel> {

        /**
         * Closes both menus, shows loading and sets isSwitch before the request, so a second tap
         * cannot start a parallel switch.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            moreMyBox.setVisibility(View.GONE);
            swithcScrollView.setVisibility(View.GONE);
            showLoading();
            isSwitch = true;
        }

        @Override
        protected UserInfoModel doInBackground(String... params) {
            return userService.switchUser(params[0]);
        }

        @Override
        protected void onPostExecute(UserInfoModel result) {
            super.onPostExecute(result);
            // A non-null result shows its error code if there is one, but still loads the returned
            // user's profile. refresh re-reads the login id, and the profile task clears loading
            // and isSwitch. A null result clears them directly.
            if (result != null) {
                if (!StringUtil.isEmpty(result.getErrorCode())) {
                    warnMessageByStr(result.getErrorCode());
                }
                userId = result.getUserId();
                refresh();
            } else {
                hideLoading();
                isSwitch = false;
            }
        }
    }

    private class ManageUserAsyncTask extends AsyncTask<Object, Void, BaseModel> {

        String type;

        @Override
        protected BaseModel doInBackground(Object... params) {
            // The caller passes a long, which autoboxes to Long, so this cast succeeds; type is
            // kept for onPostExecute.
            long focusId = (Long) params[0];
            type = (String) params[1];
            return userService.manageUser(focusId, type);
        }

        @Override
        protected void onPostExecute(BaseModel result) {
            if (result != null) {
                if (!StringUtil.isEmpty(result.getErrorCode())) {
                    warnMessageByStr(result.getErrorCode());
                }
                // Only rs == 1 counts as success. Success messages appear only when there is no
                // error code, and an existing error code has already been shown above.
                if (result.getRs() == 1) {
                    if (type.equals("follow")) {
                        if (userInfoModel != null) {
                            userInfoModel.setIsFollow(1);
                        }
                        if (StringUtil.isEmpty(result.getErrorCode())) {
                            warnMessageById("mc_forum_follow_succ");
                        }
                        isFollow = true;
                        // Adds the followed user to the local mention-friend store on a separate
                        // thread, keeping that work off the UI thread.
                        try {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    mentionFriendService.addLocalForumMentionFriend(currUserId, userInfoModel);
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (type.equals("unfollow")) {
                        if (userInfoModel != null) {
                            userInfoModel.setIsFollow(0);
                        }
                        if (StringUtil.isEmpty(result.getErrorCode())) {
                            warnMessageById("mc_forum_unfollow_succ");
                        }
                        // Removes the user from the local mention-friend store on its own thread.
                        // The following call runs on the UI thread without waiting for it.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                mentionFriendService.deletedLocalForumMentionFriend(currUserId, userInfoModel);
                            }
                        }).start();
                        mentionFriendService.getFroumMentionFriend(currUserId);
                    } else {
                        // Block and unblock are told apart by the model's current black status,
                        // not by type: 0 becomes 1 and 1 becomes 0, with the label and isBlack
                        // updated to match. Other values change nothing.
                        if (userInfoModel.getBlackStatus() == 0) {
                            if (StringUtil.isEmpty(result.getErrorCode())) {
                                warnMessageById("mc_forum_black_user_succ");
                            }
                            userInfoModel.setBlackStatus(1);
                            isBlack = true;
                            addBlackText.setText(getResources().getString(
                                            resource.getStringId("mc_forum_cancel_black")));
                        } else if (userInfoModel.getBlackStatus() == 1) {
                            if (StringUtil.isEmpty(result.getErrorCode())) {
                                warnMessageById("mc_forum_un_black_user_succ");
                            }
                            userInfoModel.setBlackStatus(0);
                            isBlack = false;
                            addBlackText.setText(getResources().getString(
                                            resource.getStringId("mc_forum_add_black")));
                        }
                    }
                }
            }
        }
    }

    private class UserInfoAsynTask extends AsyncTask<Long, Void, UserInfoModel> {

        @Override
        protected void onPreExecute() {
            // Disables the widgets and shows the spinner. onPostExecute always hides them again
            // and clears isSwitch, even when the result is null.
            showLoading();
        }

        @Override
        protected UserInfoModel doInBackground(Long... params) {
            long userInfoId = params[0];
            return userService.getUserInfo(userInfoId);
        }

        @Override
        protected void onPostExecute(UserInfoModel result) {
            hideLoading();
            isSwitch = false;
            if (result != null) {
                // Success means a null or empty error code. The cached icon is dropped and the
                // model stored; its id is then overwritten with the requested userId, so the
                // own-page check in updateView compares against the id that was asked for.
                if (result.getErrorCode() == null || "".equals(result.getErrorCode())) {
                    if (!StringUtil.isEmpty(result.getIcon())) {
                        asyncTaskLoaderImage.deleteBimap(result.getIcon());
                    }
                    userInfoModel = result;
                    userInfoModel.setUserId(userId);
                    updateView(result);
                } else {
                    // On an error, a blank model with an empty repeat list is stored, so the own
                    // page still builds a switch panel holding only the logout row.
                    warnMessageByStr(result.getErrorCode());
                    userInfoModel = new UserInfoModel();
                    userInfoModel.setRepeatList(new ArrayList<UserInfoModel>());
                    getSwitchName();
                }
            }
        }
    }

    /**
     * Cancelling with true stops the pending tasks' onPostExecute from touching views after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userInfoAsynTask != null) {
            userInfoAsynTask.cancel(true);
        }
        if (manageUserAsyncTask != null) {
            manageUserAsyncTask.cancel(true);
        }
        if (switchUserAsyncTask != null) {
            switchUserAsyncTask.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the account panel first, then the own more menu, then the other user's menu;
        // only when none is open does it leave the page.
        if (swithcScrollView != null && swithcScrollView.getVisibility() == View.VISIBLE) {
            swithcScrollView.setVisibility(View.GONE);
            hideClickEvent(false);
        } else if (moreMyBox != null && moreMyBox.getVisibility() == View.VISIBLE) {
            moreMyBox.setVisibility(View.GONE);
        } else if (moreOtherBox != null && moreOtherBox.getVisibility() == View.VISIBLE) {
            moreOtherBox.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
