/*
 * Shows a full-screen splash while the forum initialises, then either exits the app or requests
 * the home screen. initViews sizes the background image by screen shape and starts loading a
 * remote loading-page image that replaces the background when it arrives. onCreate starts
 * ForumInitializeHelper, and its callback uses mHandler to schedule both the next step and
 * finish(). On first launch it also broadcasts a request to add a home-screen shortcut, and back
 * presses do nothing here.
 */
package com.brasanix.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brasanix.base.activity.helper.ForumInitializeHelper;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.util.AppUtil;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.PhoneUtil;

public class SplashScreen extends BaseFragmentActivity {
    private ImageView splashBackgroundImg;

    private RelativeLayout splashBottomLayout;

    private MCProgressBar splashLoadingImg;

    /**
     * Delay before the home screen is requested, or before exit on failure; it is set to 0 when
     * the stored loading-page flag is off.
     */
    public Long defaultDelayMillis = 2000l;
    /**
     * Delay before the splash finishes itself, counted from the same callback as
     * defaultDelayMillis. With the defaults, the home screen is requested at 2000 ms and the
     * splash closes at 2500 ms.
     */
    public Long defaultColseMillis = 2500l;
    private String imgLoadPageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ForumInitializeHelper.getInstance().init(this,
                new ForumInitializeHelper.ForumInitializeListener() {

                    @Override
                    public void onPostExecute(String result) {
                        // A null config model means initialisation failed. A short toast is shown
                        // (duration 0 is Toast.LENGTH_SHORT), and the application exits after
                        // defaultDelayMillis.
                        if (application.getConfigModel() == null) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    ""
                                            + resource.getString("mc_forum_app_init_fail"),
                                    0).show();
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    application.exitApplication();
                                }
                            }, defaultDelayMillis);
                        } else {

                            // Without the loading-page flag the home screen is requested at once,
                            // but the splash still stays until defaultColseMillis.
                            if (!SharedPreferencesDB.getInstance(
                                    SplashScreen.this)
                                    .getPayStateLoadingPage()) {
                                defaultDelayMillis = 0l;// 不需要进入加载页面后，进入加载页面时间为0s,立刻进入软件主页
                            }
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    application
                                            .getActivityObservable()
                                            .notifyStartHomeActivity(
                                                    activityObserver);

                                }
                            }, defaultDelayMillis);
                        }

                        // Scheduled in both branches, so the splash closes 2500 ms after the
                        // callback; the image drawables are cleared first so the view drops its
                        // bitmap.
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (splashBackgroundImg != null) {
                                    splashBackgroundImg
                                            .setBackgroundDrawable(null);
                                    splashBackgroundImg.setImageDrawable(null);
                                }
                                finish();

                            }
                        }, defaultColseMillis);

                    }
                });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // The full-screen flag and the no-title feature are set before setContentView, which
        // requestWindowFeature requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(resource.getLayoutId("mc_forum_splash_activity"));
        splashBackgroundImg = (ImageView) findViewById(resource
                .getViewId("mc_forum_splash_background_img"));
        splashBottomLayout = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_splash_bottom_layout"));
        splashLoadingImg = (MCProgressBar) findViewById(resource
                .getViewId("mc_forum_splash_loading_img"));
        // 16:9 屏幕铺满整屏，其他屏幕图片高度为宽度的1.5倍
        int screenHeight = PhoneUtil.getDisplayHeight(this);
        int screenWidth = PhoneUtil.getDisplayWidth(this);
        final RelativeLayout.LayoutParams imgLps = (RelativeLayout.LayoutParams) splashBackgroundImg
                .getLayoutParams();
        // Compares height/16 with width/9 as exact doubles. A 1920x1080 screen gives 120.0 on both
        // sides and takes this branch, with the image filling the screen; 800x480 gives 50.0
        // against 53.33 and goes to the else branch.
        if(div(screenHeight,16)==div(screenWidth,9)){
            imgLps.width = screenWidth;
            imgLps.height = screenHeight;
            splashBackgroundImg
            .setBackgroundResource(resource.getDrawableId("mc_forum_loading_page2"));
            splashBottomLayout.setBackgroundColor(resource.getColorId("mc_forum_splash_text_background_color"));
            splashBottomLayout.getLayoutParams().height = MCPhoneUtil
                    .getRawSize(getApplicationContext(),
                            TypedValue.COMPLEX_UNIT_DIP, 40);
            // In the 16:9 layout the bottom strip is coloured and given 40 dp, but then hidden.
            splashBottomLayout.setVisibility(View.GONE);
            
        }else{
            // Other shapes get an image 1.5 times the width tall, and the bottom layout takes the
            // rest: 800x480 gives a 720 px image and an 80 px strip.
            int imgHeight = (int) (screenWidth * 1.5);
            int bottomBoxHeight = screenHeight - imgHeight;
            
            imgLps.width = screenWidth;
            imgLps.height = imgHeight;
            splashBackgroundImg
                    .setBackgroundResource(resource.getDrawableId("mc_forum_loading_page"));
            // When the image exactly fills the height (3:2, e.g. 960x640), the strip gets a
            // coloured 40 dp bar instead of a zero height.
            if (bottomBoxHeight == 0) {
                splashBottomLayout.setBackgroundColor(resource
                        .getColorId("mc_forum_splash_text_background_color"));
                splashBottomLayout.getLayoutParams().height = MCPhoneUtil
                        .getRawSize(getApplicationContext(),
                                TypedValue.COMPLEX_UNIT_DIP, 40);
            } else {
                splashBottomLayout.getLayoutParams().width = screenWidth;
                splashBottomLayout.getLayoutParams().height = bottomBoxHeight;
            }
        }

        // Only the first comma-separated entry of the stored loading-page image list is used,
        // appended to the stored image base URL.
        String[] imageUrlArray = SharedPreferencesDB
                .getInstance(getApplicationContext())
                .getPayStateLoadingPageImage().split(",");
        String imageUrl = SharedPreferencesDB
                .getInstance(getApplicationContext()).getPayStateImgUrl()
                + imageUrlArray[0];

        // The same aspect test picks the size hint given to formatUrl: "720x1280" for 16:9,
        // "640x960" otherwise.
        if(div(screenHeight,16)==div(screenWidth,9)){
            imgLoadPageUrl = AsyncTaskLoaderImage.formatUrl(imageUrl,"720x1280");
        }else{
            imgLoadPageUrl = AsyncTaskLoaderImage.formatUrl(imageUrl,
                    "640x960");
        }

        AsyncTaskLoaderImage.getInstance(getApplicationContext()).loadAsync(
                imgLoadPageUrl, new AsyncTaskLoaderImage.BitmapImageCallback() {

                    @Override
                    public void onImageLoaded(Bitmap bitmap, String arg1) {
                        // When a bitmap arrives, the view's layout size is set to the full screen,
                        // the bitmap becomes its background and the scale type is set to
                        // CENTER_CROP.
                        if (splashBackgroundImg != null && bitmap != null) {
                            TransitionDrawable td = new TransitionDrawable(
                                    new Drawable[] {
                                            new ColorDrawable(
                                                    android.R.color.transparent),
                                            new BitmapDrawable(getResources(),
                                                    bitmap) });
                            td.startTransition(350);
                            imgLps.width = screenWidth;
                            imgLps.height = screenHeight;
                            splashBackgroundImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
                            splashBackgroundImg
                                    .setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }
                });
        splashLoadingImg.show();

    }
    
    /**
     * Plain double division; int arguments are widened first, so 1080 and 9 give 120.0 with no
     * truncation.
     */
    public  double  div(double v1,double v2){
        return v1/v2;
    }

    @Override
    protected void initWidgetActions() {
        // 用于将应用程序添加到桌面快捷方式
        if (SharedPreferencesDB.getInstance(getApplicationContext())
                .getShortcutFlag() == 0) {
            // The flag is stored before the broadcast, so the shortcut is requested only while the
            // stored flag is 0, typically once.
            SharedPreferencesDB.getInstance(getApplicationContext())
                    .setShortcutFlag(1);
            addShortcut();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the base class, so this activity handles no
        // key presses itself.
        return false;
    }

    /**
     * Left empty so back cannot leave the splash while initialisation is in progress.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the launcher's install-shortcut broadcast with the app name, a launch intent and the
     * app_icon128 drawable.
     */
    private void addShortcut() {
        // 添加到桌面的相关代码
        // 创建快捷方式的Intent
        Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        // 设置名字
        shortcut.putExtra("android.intent.extra.shortcut.NAME",
                AppUtil.getAppName(getApplicationContext()));
        // 不允许重复创建
        shortcut.putExtra("duplicate", false);
        // 设置Action
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        // The shortcut launches this splash class, so opening the app from it goes through
        // initialisation again.
        shortcutIntent.setClassName(this, this.getClass().getName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        // 设置图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
                .fromContext(this,
                        resource.getDrawableId("app_icon128"));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        // 发送广播

        sendBroadcast(shortcut);
    }
}
