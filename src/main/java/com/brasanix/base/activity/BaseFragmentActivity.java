/*
 * Base screen for fragment-hosting activities. onCreate runs a fixed setup sequence (window
 * feature, shared services and observer registration, intent data, then the subclass's views and
 * actions), then sets the slide-in transition and derives the swipe threshold from the screen
 * width. onResume and onPause register and unregister the forum broadcast receiver, and set the
 * application's visible flag from whether the top running task belongs to this package. Every
 * start, finish and dialog-style back applies a matching slide animation. dispatchTouchEvent turns
 * a long rightward horizontal swipe into a back press. The progress dialog, soft keyboard and
 * task-list helpers share fields filled during setup.
 */
package com.brasanix.base.activity;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.observable.ActivityObserver;
import com.brasanix.base.activity.receiver.MCForumReceiver;
import com.brasanix.base.activity.utils.ImageCache;
import com.brasanix.base.activity.utils.MCBitmapImageCache;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.PhoneUtil;

import java.util.List;

/**
 * 所有fragment页面的基本类
 *
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements
    MCConstant {

    
    protected FragmentManager fragmentManager;

    protected ForumApplication application;

    protected MCResource resource;

    protected ActivityObserver activityObserver;

    protected AsyncTaskLoaderImage asyncTaskLoaderImage;

    protected List<AsyncTask<?, ?, ?>> loadDataAsyncTasks;

    protected ModuleModel moduleModel;

    protected SharedPreferencesDB sharedPreferencesDB;

    protected int currentPosition = 0;

    private Intent intent;

    protected ProgressDialog myDialog;

    /**
     * Starts at 80 but is replaced in onCreate by a third of the display width.
     */
    protected int FLING_MIN_DISTANCE = 80;

    protected Handler mHandler;

    protected Bundle savedInstanceState;

    private InputMethodManager imm;

    protected LayoutInflater inflater;

    // 是否关闭activity
    protected boolean isCloseActivity = false;

    protected String appKey;

    protected SettingModel settingModel;

    /**
     * System touch slop in pixels; a horizontal move must exceed it before a swipe counts.
     */
    protected int mTouchSlop;

    protected GestureDetector mGestureDetector;

    // 手指按下的x位置
    protected float startX = 0.0f;

    // 手指按下的y位置
    protected float startY;

    /**
     * Stays 0 unless a subclass sets it; it is passed as an extra to the picker and crop screens.
     */
    protected long boardId = 0L;

    private MCForumReceiver mcForumReceiver;
    
    /**
     * Gates swipe-back together with the overridable isTouchSliding() method; both must be true.
     */
    protected boolean isTouchSliding = true;

    /**
     * Set once a swipe has triggered back, so the rest of that gesture is swallowed until the next
     * ACTION_DOWN.
     */
    private boolean isSlideBackDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        asyncTaskLoaderImage = AsyncTaskLoaderImage
            .getInstance(getApplicationContext());

        // Both image caches get their directory before any setup step runs, so images loaded
        // during initialisation use it.
        ImageCache.setImageCacheDir(LOCAL_POSITION_DIR);
        MCBitmapImageCache
        .setImageCacheDir(LOCAL_POSITION_DIR);

        // The order matters: the no-title feature must be requested before a content view is set,
        // and initBaseData fills resource, application and the services that initData, initViews
        // and the transition call below rely on. An override of initBaseData that skips super
        // leaves resource null and fails at the transition call.
        initBaseViews();
        initBaseData(savedInstanceState);
        initData();
        initViews();
        initWidgetActions();

        overridePendingTransition(resource.getAnimId("right_in"),
            resource.getAnimId("left_out"));

        // Integer division, e.g. a 1080 px wide display gives a threshold of 360 px, and 1081 px
        // also gives 360.
        FLING_MIN_DISTANCE = PhoneUtil.getDisplayWidth(this) / 3;
        mTouchSlop = ViewConfiguration.getTouchSlop();
    }

    protected void initBaseViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void initBaseData(Bundle savedInstanceState) {
        mcForumReceiver = new MCForumReceiver(this);
        imm = (InputMethodManager) getSystemService(
            BaseFragmentActivity.INPUT_METHOD_SERVICE);
        sharedPreferencesDB = SharedPreferencesDB
            .getInstance(getApplicationContext());

        application = ForumApplication.getInstance();
        // The activity is registered with the application here and removed again in onDestroy.
        application.addAcitvity(this);

        appKey = new ForumServiceImpl().getForumKey(this);

        resource = MCResource.getInstance(getApplicationContext());

        mHandler = new Handler();
        inflater = LayoutInflater.from(this);
        activityObserver = new ActivityObserver(this);
        // The observer is registered first, then told of the creation along with any restored
        // state.
        application.getActivityObservable().registerObserver(
            activityObserver);
        application.getActivityObservable().notifyActivityCreate(
            activityObserver, savedInstanceState);
        settingModel = application.getForumCacheData().getSettingModel(
            getApplicationContext());
    }

    /**
     * Cancels only the notification posted with id 5; other notifications stay.
     */
    public void clearNotification() {
        NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(
            Context.NOTIFICATION_SERVICE);
        nm.cancel(5);
    }

    /**
     * 初始布局文件中View控件
     */
    protected abstract void initViews();

    /**
     * 初始控件动作
     */
    protected abstract void initWidgetActions();

    /**
     * getSerializableExtra gives null when the extra is absent, so moduleModel can be null for
     * screens opened without it.
     */
    protected void initData() {
        intent = getIntent();
        moduleModel = (ModuleModel) intent.getSerializableExtra("moduleModel");
    }

    /**
     * Empty hook called when the progress dialog is closed with back; subclasses can override it
     * to drop their own dialogs.
     */
    protected void hideDialog() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so the settings reflect the current cache after other screens
        // change them.
        settingModel = application.getForumCacheData().getSettingModel(
            getApplicationContext());

        // Paired with the unregister in onPause, so the receiver is active only while this screen
        // is in front.
        mcForumReceiver.regBroadcastReceiver();

        if (isAction()) {
            if (application.isApplicationVisible() == false) {
                application.setApplicationVisible(true);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mcForumReceiver.unregBroadcastReceiver();

        // After pausing, if the top task belongs to another package, the whole app is marked not
        // visible.
        if (!isAction()) {
            application.setApplicationVisible(false);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(resource.getAnimId("right_in"),
            resource.getAnimId("left_out"));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(resource.getAnimId("right_in"),
            resource.getAnimId("left_out"));
    }

    /**
     * Looks only at the single topmost running task and is true when its top activity has this
     * app's package name; a null or empty task list gives false.
     */
    private boolean isAction() {
        boolean isAction = false;
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(
            Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && !list.isEmpty()) {
            ComponentName cName = list.get(0).topActivity;
            if (cName.getPackageName().equals(
                getApplicationContext().getPackageName())) {
                isAction = true;
            }
        }
        return isAction;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.remove(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    protected void warnMessageById(String warnMessId) {
        Toast.makeText(this, resource.getStringId(warnMessId),
            Toast.LENGTH_SHORT).show();
    }

    protected void warnMessageByStr(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each call builds a new dialog and overwrites myDialog, so hideProgressDialog and back() act
     * only on the latest one. The task is passed in so that back can stop it.
     */
    protected void showProgressDialog(String messageId, final AsyncTask task) {
        myDialog = new ProgressDialog(this);
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setTitle(getResources().getString(
            resource.getStringId("mc_forum_dialog_tip")));
        myDialog.setMessage(getResources().getString(
            resource.getStringId(messageId)));
        myDialog.setIndeterminate(false);
        myDialog.setCancelable(true);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    hideProgressDialog();
                    hideDialog();
                    // The task is cancelled with interruption only while it is pending or running;
                    // a finished task is left alone.
                    if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                        task.cancel(true);
                    }
                    break;
                }
                // Returning true consumes every key, so the dialog's own cancel handling never
                // runs and back is handled only by the branch above.
                return true;
            }
        });
        myDialog.show();
    }

    protected void hideProgressDialog() {
        if (myDialog != null) {
            myDialog.cancel();
        }
    }

    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showSoftKeyboard() {
        if (getCurrentFocus() != null) {
            imm.showSoftInput(getCurrentFocus(), 1);
        }
    }

    public void showSoftKeyboard(View view) {
        view.requestFocus();
        imm.showSoftInput(view, 1);
    }

    /**
     * A first back press closes a showing progress dialog; only when none is showing does the
     * screen finish.
     */
    protected void back() {
        if (myDialog != null && myDialog.isShowing()) {
            hideProgressDialog();
        } else {
            finish();
        }
    }

    /**
     * The list is never created in this class, so a subclass must assign loadDataAsyncTasks before
     * this or addAsyncTask is called. Every task is cancelled with interruption and then the list
     * is emptied.
     */
    protected void clearAsyncTask() {
        int size = loadDataAsyncTasks.size();
        for (int i = 0; i < size; i++) {
            loadDataAsyncTasks.get(i).cancel(true);
        }
        loadDataAsyncTasks.clear();
    }

    protected void addAsyncTask(AsyncTask<?, ?, ?> asyncTask) {
        loadDataAsyncTasks.add(asyncTask);
    }

    @Override
    public void onBackPressed() {
        // The default pattern is 1, so the observer branch runs only in subclasses that return 0;
        // there any observer can veto the back press by returning true.
        if (getActivityDialogPattern() == 0) {
            // Activity
            boolean isInterceptBack = application.getActivityObservable().notifyActivityDestory(
                activityObserver);
            if (!isInterceptBack) {
                super.onBackPressed();
            }
        } else {
            // Dialog or PopWindow
            super.onBackPressed();
            // Dialog-style screens play the reverse slide so they leave opposite to how they
            // entered.
            overridePendingTransition(resource.getAnimId("left_in"),
                resource.getAnimId("right_out"));
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(resource.getAnimId("left_in"),
            resource.getAnimId("right_out"));
    }

    protected int getActivityDialogPattern() {
        return 1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a swipe-back is done, all events except a new ACTION_DOWN are consumed and never
        // reach the views.
        if (isSlideBackDone && ev.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            isSlideBackDone = false;
            startX = ev.getRawX();
            startY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Raw screen coordinates are used so the distance does not depend on which view is
            // under the finger. For example, a touch down at x=100 that moves to x=500 with little
            // vertical change gives ex=400. That is above the slop, larger than |ey| and above a
            // 360 px threshold, so back is triggered.
            float ex = ev.getRawX() - startX;
            float ey = ev.getRawY() - startY;
            if (isTouchSliding() && Math.abs(ex) > mTouchSlop
                && Math.abs(ex) > Math.abs(ey)) {
                if (ex > 0) { // 大于零，右滑动
                    if (Math.abs(ex) > FLING_MIN_DISTANCE && isTouchSliding) {
                        isSlideBackDone = true;
                        // A copy of the event with ACTION_CANCEL goes to the children first, so
                        // pressed states and scrolls end before the screen goes back; the copy is
                        // recycled after use.
                        MotionEvent cancelEvent = MotionEvent.obtain(ev);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                        onBackPressed();
                        return true;
                    }
                }
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    protected boolean isTouchSliding() {
        return true;
    }

    protected int dip2px(int dip) {
        return MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, dip);
    }

    /**
     * Observers write into the bundle before the framework adds its own saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        application.getActivityObservable().notifyActivitySaveInstanceState(
            activityObserver, outState);
        super.onSaveInstanceState(outState);
    }
}
