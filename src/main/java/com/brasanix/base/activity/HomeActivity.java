/*
 * Hosts the forum's main screen as a TabHost whose tabs are built from the configured module list,
 * each tied to one of four bottom module buttons, with a fifth button opening a publish dialog.
 * onCreate registers with the application's activity observable, inflates the layout, calls
 * setModule for every ModuleModel to add tabs tagged "TAB" plus the module type, and then selects
 * the tab named by the intent's selectTab extra. Button clicks, login results and new intents all
 * switch tabs through the shared tabTag field and the two selectTab overloads. It also wires
 * MessageControllerHelper listeners for the unread-message badge and for jumping to the message
 * tab, and starts HeartMsgOSService.
 */
package com.brasanix.base.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.constant.IntentConstant;
import com.brasanix.forum.android.constant.ConfigConstant;
import com.brasanix.base.activity.observable.ActivityObserver;
import com.brasanix.base.activity.service.LoginInterceptor;
import com.brasanix.base.activity.view.MCPublishMenuDialog;
import com.brasanix.base.board.activity.HomePageFragmentActivity;
import com.brasanix.base.gallery.activity.GalleryListActivity;
import com.brasanix.base.msg.activity.MessageFragmentActivity;
import com.brasanix.base.portal.activity.PortalFragmentActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ConfigModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.os.service.HeartMsgOSService;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.android.service.ForumService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.lowest.android.ui.module.plaza.activity.PlazaActivity;
import com.brasanix.lowest.android.ui.module.plaza.activity.model.IntentPlazaModel;
import com.brasanix.lowest.module.plaza.model.PlazaAppModel;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends TabActivity implements ConfigConstant {

    /**
     * Tab container supplied by TabActivity; tabs are only added in setModule.
     */
    private TabHost myTabHost;

    /**
     * navBtn1 to navBtn4 are bound to modules in setModule, and navPublishImg toggles the publish
     * dialog; selectTab(Button) clears all five before marking one.
     */
    private Button navBtn1, navBtn2, navBtn3, navBtn4, navPublishImg;

    /**
     * Rebuilt on every setModule call; the publish click listener reads this field at click time,
     * so the dialog built last is the one shown.
     */
    private MCPublishMenuDialog dialog;

    /**
     * Unread badge, shown when updateHomeTabNum reports a non-zero count and hidden at zero.
     */
    private TextView msgSign;

    private MCResource resource;

    private ConfigModel configModel;

    /**
     * Tag of the tab being added or shown, always "TAB" plus a module type (for example "TAB4" for
     * messages); written by setModule, selectTab(int), the module button listener and
     * onActivityResult.
     */
    private String tabTag = null;

    /**
     * Last value read from the selectTab extra, 1 when the extra is absent.
     */
    private int selectTab;

    /**
     * True when the activity was launched with the boolean extra "push".
     */
    private boolean isPush = false;

    /**
     * Created in onCreate on the UI thread so badge updates can be posted back to it.
     */
    private Handler mHandler;

    private ForumApplication application;

    private ActivityObserver activityObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (ForumApplication) getApplication();
        application.addAcitvity(this);
        activityObserver = new ActivityObserver(this);
        application.getActivityObservable().registerObserver(activityObserver);
        // The observer is registered first so it receives this create event along with the saved
        // state.
        application.getActivityObservable().notifyActivityCreate(
                activityObserver, savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            isPush = intent.getBooleanExtra("push", false);
        }
        // A launch from a push notification empties the stored push message list JSON.
        if (isPush) {
            SharedPreferencesDB.getInstance(this).setPushMsgListJson("");
        }
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        resource = MCResource.getInstance(this.getApplicationContext());
        setContentView(resource.getLayoutId("mc_forum_home_activity"));

        myTabHost = getTabHost();
        mHandler = new Handler();

        navBtn1 = (Button) findViewById(resource.getViewId("mc_forum_nav_home_img"));
        navBtn2 = (Button) findViewById(resource.getViewId("mc_forum_nav_pic_img"));
        navBtn3 = (Button) findViewById(resource.getViewId("mc_forum_nav_msg_img"));
        navBtn4 = (Button) findViewById(resource.getViewId("mc_forum_nav_plaza_img"));
        navPublishImg = (Button) findViewById(resource.getViewId("mc_forum_nav_publish_img"));

        msgSign = (TextView) findViewById(resource.getViewId("mc_forum_msg_sign"));

        configModel = application.getConfigModel();

        // Tabs must exist before initData runs, because selecting tab 3 calls
        // setCurrentTabByTag("TAB4").
        initModuleModel(configModel);

        initData(intent);

        // Jumping to messages relaunches this activity with CLEAR_TOP and selectTab 3; initData
        // then reads that extra and shows TAB4.
        MessageControllerHelper.getInstance().setMessageControllerSkipListener(
                new MessageControllerHelper.MessageControllerSkipListener() {

                    @Override
                    public void skipMessageActivity() {
                        Intent intent = new Intent(HomeActivity.this,
                                HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("selectTab", 3);
                        startActivity(intent);
                    }
                });

        MessageControllerHelper.getInstance().setMessageControllerHomeListener(
                new MessageControllerHelper.MessageControllerHomeListener() {

                    @Override
                    public void updateHomeTabNum(final int msgNum) {
                        // Posted to mHandler so the visibility change runs on the UI thread,
                        // whatever thread reports the count.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (msgNum == 0) {
                                    msgSign.setVisibility(View.GONE);

                                } else {
                                    msgSign.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                });
        MessageControllerHelper.getInstance().updateMsgNum(
                getApplicationContext(), 0, 0,
                SharedPreferencesDB.getInstance(this).getUserId());
        startService(new Intent(this, HeartMsgOSService.class));
    }


    /**
     * Defaults to tab 1 when the extra is missing; a null intent leaves the current selection
     * unchanged.
     */
    private void initData(Intent intent) {
        if (intent != null) {
            selectTab = intent.getIntExtra("selectTab", 1);
            selectTab(selectTab);
        }

    }

    /**
     * A null or empty module list adds no tabs; modules are handled in list order, so that order
     * decides tab order.
     */
    private void initModuleModel(ConfigModel configModel) {
        List<ModuleModel> moduleList = configModel.getModuleList();
        if (moduleList != null && !moduleList.isEmpty()) {
            for (ModuleModel model : moduleList) {
                setModule(model);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        application.getForumCacheData().getSettingModel(
                getApplicationContext());
    }

    /**
     * Only 1 and 3 are handled: 1 highlights navBtn1 without changing the current tab, 3
     * highlights navBtn3 and shows the tab tagged "TAB4", and any other value does nothing.
     */
    public void selectTab(int selectTab) {
        if (selectTab == 1) {
            selectTab(navBtn1);
        } else if (selectTab == 3) {
            tabTag = "TAB" + 4;
            selectTab(navBtn3);
            myTabHost.setCurrentTabByTag(tabTag);
        }

    }

    /**
     * Clearing all five buttons first leaves only the given button selected.
     */
    private void selectTab(Button btn) {
        navBtn1.setSelected(false);
        navBtn2.setSelected(false);
        navBtn3.setSelected(false);
        navBtn4.setSelected(false);
        navPublishImg.setSelected(false);
        btn.setSelected(true);

    }

    /**
     * Label and icon are null because the bottom buttons serve as the tab indicators.
     */
    protected TabHost.TabSpec buildTabSpec(String tag, Intent content) {
        return myTabHost.newTabSpec(tag).setIndicator(null, null)
                .setContent(content);
    }

    private void setModule(final ModuleModel model) {

        if (null != model) {
            Button btn = null;
            Intent intent = null;
            tabTag = "TAB" + model.getModuleType();

            // With a portal, type 1 puts the portal on navBtn1, type 2 puts the home page on
            // navBtn2, and type 3 is skipped; without one, type 1 is skipped, type 2 uses navBtn1,
            // and type 3 puts the gallery on navBtn2. Types 4 and 5 always use navBtn3 and
            // navBtn4, and other types add nothing.
            switch (model.getModuleType()) {
                case 1: {
                    if (configModel.isHasPortal()) {
                        btn = navBtn1;
                        intent = new Intent(this, PortalFragmentActivity.class);
                    }
                    break;
                }
                case 2: {
                    if (configModel.isHasPortal()) {
                        btn = navBtn2;
                    } else {
                        btn = navBtn1;
                    }
                    intent = new Intent(this, HomePageFragmentActivity.class);
                    break;
                }
                case 3: {
                    if (!configModel.isHasPortal()) {
                        btn = navBtn2;

                        intent = new Intent(this, GalleryListActivity.class);
                    }

                    break;
                }
                case 4: {
                    btn = navBtn3;
                    intent = new Intent(this, MessageFragmentActivity.class);
                    intent.putExtra("pattern", 0);
                    break;
                }
                case 5: {
                    final Button navBtn4 = this.navBtn4;
                    Intent intent1 = new Intent(this, PlazaActivity.class);
                    ForumService forumService = new ForumServiceImpl();
                    UserService userService = new UserServiceImpl(this);
                    SharedPreferencesDB shareDB = SharedPreferencesDB.getInstance(this);
                    // The plaza screen gets the forum id, forum key, logged-in user id and a
                    // title, plus the three fixed entries built below, each with action 0.
                    IntentPlazaModel intentModel = new IntentPlazaModel();
                    intentModel.setForumId(shareDB.getForumId());
                    intentModel.setForumKey(forumService.getForumKey(this));
                    intentModel.setUserId(userService.getLoginUserId());
                    intentModel.setTitle(resource.getString("mc_forum_discover_btn"));
                    List<PlazaAppModel> plazaAppModels = new ArrayList<PlazaAppModel>();
                    PlazaAppModel appModel = new PlazaAppModel();
                    appModel.setModelDrawable("mc_forum_squre_content_icon1");
                    appModel.setModelAction(0);
                    appModel.setModelName(resource.getString("mc_forum_surround_topic"));
                    plazaAppModels.add(appModel);
                    PlazaAppModel appModel1 = new PlazaAppModel();
                    appModel1.setModelDrawable("mc_forum_squre_content_icon2");
                    appModel1.setModelAction(0);
                    appModel1.setModelName(resource.getString("mc_forum_surround_user"));
                    plazaAppModels.add(appModel1);
                    PlazaAppModel appModel2 = new PlazaAppModel();
                    appModel2.setModelDrawable("mc_forum_squre_content_icon3");
                    appModel2.setModelAction(0);
                    appModel2.setModelName(resource.getString("mc_forum_recommend_users"));
                    plazaAppModels.add(appModel2);
                    intentModel.setPlazaAppModels(plazaAppModels);
                    intentModel.setSearchTypes(null);
                    intent1.putExtra("plazaIntentModel", intentModel);
                    btn = this.navBtn4;
                    intent = intent1;
                    break;
                }
                default:
                    break;
            }
            // A null button means the module type was skipped, so no tab or listener is added and
            // the tag written above goes unused.
            if (btn != null) {
                // Each tab's activity receives its ModuleModel under the "moduleModel" extra.
                intent.putExtra("moduleModel", model);
                myTabHost.addTab(buildTabSpec(tabTag, intent));
                btn.setBackgroundResource(resource.getDrawableId(model.getModuleIcon()));

                btn.setText(model.getModuleName());
                btn.setOnClickListener(new MoudleBtnListener(btn, model, intent));
            }

            // Runs for every non-null module, even when no tab was added.
            dialog = new MCPublishMenuDialog(this, resource.getStyleId("mc_forum_home_publish_dialog"));

            Window win = dialog.getWindow();
            int displayHeight = PhoneUtil.getDisplayHeight(this);
            // The dialog window is sized to the full display and flagged fullscreen.
            WindowManager.LayoutParams params = win.getAttributes();
            params.height = displayHeight;
            params.width = PhoneUtil.getDisplayWidth(this);
            win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            win.setAttributes(params);

            navPublishImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The dialog is toggled only when LoginInterceptor.doInterceptor returns true;
                    // a second click hides a shown dialog.
                    if (LoginInterceptor.doInterceptor(HomeActivity.this, null,
                            null)) {
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }else{
                            dialog.show();
                        }

                    }
                }

            });
        }

    }

    /**
     * Click handler for one module button, holding the button, module and tab intent captured in
     * setModule.
     */
    private class MoudleBtnListener implements View.OnClickListener {

        private Button currentBtn;

        private Intent intent;

        private ModuleModel model;

        public MoudleBtnListener(Button btn, ModuleModel model, Intent intent) {
            this.model = model;
            this.currentBtn = btn;
            this.intent = intent;

        }

        @Override
        public void onClick(View v) {
            // The message module needs a login: without one, LoginActivity is started for a result
            // and the current tab stays, and onActivityResult opens TAB4 after a successful login.
            if (model.getModuleType() == 4) {
                UserService userService = new UserServiceImpl(HomeActivity.this);
                if (!userService.isLogin()) {
                    Intent intent = new Intent(HomeActivity.this,
                            LoginActivity.class);
                    // The request code must match the check in onActivityResult.
                    startActivityForResult(intent, IntentConstant.REQUEST_CODE_HOME);
                    return;
                }
            }
            // The tag is rebuilt from the module type because tabTag may still hold the tag from
            // the last setModule call or an earlier click.
            tabTag = "TAB" + model.getModuleType();
            selectTab(currentBtn);
            if (intent != null) {
                myTabHost.setCurrentTabByTag(tabTag);
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code RESULT_CODE_HOME from LoginActivity counts as a successful login. It then opens
        // the message tab that was asked for.
        if (requestCode == IntentConstant.REQUEST_CODE_HOME && resultCode == IntentConstant.RESULT_CODE_HOME) {
            tabTag = "TAB" + 4;
            selectTab(navBtn3);
            myTabHost.setCurrentTabByTag(tabTag);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The observer is notified before super writes the view state into outState.
        application.getActivityObservable().notifyActivitySaveInstanceState(
                activityObserver, outState);
        super.onSaveInstanceState(outState);
    }

}
