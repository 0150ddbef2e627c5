/*
 * Builds a tabbed forum home screen: a ViewPager of board list, newest topics, essence topics and,
 * when the portal flag is set, a picture gallery, kept in step with an MCTabBarScrollView tab
 * strip. initData fills the tab labels and tabCount, which initViews needs for the tab arrow width
 * and which the adapter reports as its page count. initWidgetActions needs the views found in
 * initViews, so those two must run in that order. The adapter and loadCurrentFragmentData share
 * fragmentMap, which holds the live page fragments, and positionList, which records pages whose
 * network load has started. The top bar shows either a login button or the user's avatar,
 * rechecked on every resume when there is no portal.
 */
package com.brasanix.base.board.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.LoginActivity;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.forum.android.constant.ConfigConstant;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.utils.BitmapUtil;
import com.brasanix.base.activity.view.MCTabBarScrollView;
import com.brasanix.base.activity.view.MCTabBarScrollView.ClickSubNavListener;
import com.brasanix.base.board.activity.fragment.BoardList1Fragment;
import com.brasanix.base.board.activity.fragment.BoardList2Fragment;
import com.brasanix.base.gallery.activity.fragment.BaseGalleryFragment;
import com.brasanix.base.gallery.activity.fragment.Gallery2Fragment;
import com.brasanix.base.person.activity.UserHomeActivity;
import com.brasanix.base.topic.list.activity.SearchTopicListActivity;
import com.brasanix.base.topic.list.activity.fragment.GlobalTopicFragment;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.lowest.android.ui.module.weather.helper.WeatherWidgetHelper;
import com.brasanix.lowest.base.manager.LowestManager;
import com.brasanix.lowest.module.weather.model.WeatherModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageFragmentActivity extends BaseFragmentActivity implements
        ConfigConstant {

    private ViewPager mViewPager;
    private MCTabBarScrollView mcTabBarScrollView;
    private HomePageFragmentAdapter adapter;
    private List<String> modules;
    private RelativeLayout topBarBox;
    private Button userLoginBtn;
    private ImageView iconImg;
    private Button searchBtn;
    /**
     * Either 3 or 4, matching the number of labels in modules; it is both the pager page count and
     * the divisor for the style-1 arrow width, so initViews would divide by zero if it ran before
     * initData.
     */
    private int tabCount = 0;
    /**
     * Index of the selected page, written by both page swipes and tab clicks and read by
     * loadCurrentFragmentData.
     */
    private int currentPosition = 0;
    /**
     * Created in the adapter constructor, so it stays null until initViews builds the adapter;
     * keyed by page index.
     */
    private Map<Integer, BaseFragment> fragmentMap;
    private TextView titleText;
    /**
     * Page indexes whose loadDataByNet has already been triggered; nothing ever removes entries,
     * so each index loads by network at most once per activity instance.
     */
    private List<Integer> positionList;

    @Override
    protected void initData() {
        super.initData();
        modules = new ArrayList<String>();
        modules.add(resource.getString("mc_forum_board"));
        modules.add(resource.getString("mc_forum_new_topic"));
        modules.add(resource.getString("mc_forum_essence_topic"));
        // The picture tab is added only with the portal flag, and tabCount is set alongside so the
        // label list and page count stay the same size.
        if (application.getConfigModel().isHasPortal()) {
            modules.add(resource.getString("mc_forum_pic_topic_list"));
            tabCount = 4;
        } else {
            tabCount = 3;
        }
        positionList = new ArrayList<Integer>();
    }

    @Override
    protected void initViews() {
        setContentView(resource
                .getLayoutId("mc_forum_home_page_fragment_activity"));

        topBarBox = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_top_bar_box"));
        userLoginBtn = (Button) findViewById(resource
                .getViewId("mc_forum_user_login_btn"));
        iconImg = (ImageView) findViewById(resource
                .getViewId("mc_forum_user_icon_img"));
        searchBtn = (Button) findViewById(resource
                .getViewId("mc_forum_search_btn"));
        mcTabBarScrollView = (MCTabBarScrollView) findViewById(resource
                .getViewId("subnav_scrollview"));

        // The board style picks the tab strip look: style 2 uses a fixed 7 by 16 dip arrow image
        // and leaves setContainArrow unset, while style 1 and any other value use a glide bar
        // whose width is the display width divided by tabCount, e.g. 720 / 3 = 240, passed to
        // getRawSize as a dip value.
        switch (moduleModel.getBoardStyle()) {
            case 1:
                mcTabBarScrollView
                        .setTabBoxView(
                                getResources().getDrawable(
                                        resource.getDrawableId("mc_forum_tab_style1_bg")),
                                MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 34),
                                MCPhoneUtil.getDisplayWidth(this));
                mcTabBarScrollView
                        .setArrowView(
                                getResources().getDrawable(
                                        resource.getDrawableId("mc_forum_tab_style1_glide")),
                                MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 3),
                                MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP,
                                        MCPhoneUtil.getDisplayWidth(this) / tabCount));
                mcTabBarScrollView.setContainArrow(true);
                break;
            case 2:
                mcTabBarScrollView
                        .setTabBoxView(
                                getResources().getDrawable(
                                        resource.getDrawableId("mc_forum_tab_style2_bg")),
                                MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 34),
                                MCPhoneUtil.getDisplayWidth(this));
                mcTabBarScrollView
                        .setArrowView(
                                getResources().getDrawable(
                                        resource.getDrawableId("mc_forum_tab_style2_arrow1")),
                                MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 7),
                                MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 16));
                break;
            default:
                mcTabBarScrollView
                        .setTabBoxView(
                                getResources().getDrawable(
                                        resource.getDrawableId("mc_forum_tab_style1_bg")),
                                MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 34),
                                MCPhoneUtil.getDisplayWidth(this));
                mcTabBarScrollView
                        .setArrowView(
                                getResources().getDrawable(
                                        resource.getDrawableId("mc_forum_tab_style1_glide")),
                                MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 3),
                                MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP,
                                        MCPhoneUtil.getDisplayWidth(this) / tabCount));
                mcTabBarScrollView.setContainArrow(true);
                break;
        }
        // The weather widget goes into the top bar only without a portal and when the setting
        // value is exactly 1.
        if (!application.getConfigModel().isHasPortal() && settingModel != null &&
                settingModel.getAllowUsageWeather() == 1) {
            WeatherModel weatherModel = null;
            // Uses the first cached weather entry when a cache list exists; with no cache a blank
            // WeatherModel is shown instead.
            if (LowestManager.getInstance().getConfig().getWeatherListCache() != null) {
                weatherModel = (WeatherModel) LowestManager.getInstance()
                        .getConfig().getWeatherListCache().get(0);
            }
            if (weatherModel == null) {
                weatherModel = new WeatherModel();
            }
            View view = WeatherWidgetHelper.createWeatherWidget(this,
                    weatherModel, settingModel.getAllowCityQuery());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // The margin is set in raw pixels, not dips.
            layoutParams.leftMargin = 8;
            view.setLayoutParams(layoutParams);
            topBarBox.addView(view);
        }
        String title = null;
        // Any exception from the app_name lookup leaves title null, and a null or empty title
        // falls back to the home-title string.
        try {
            title = getString(resource.getStringId("app_name"));
        } catch (Exception e) {
        }
        if (StringUtil.isEmpty(title)) {
            title = getString(resource.getStringId("mc_forum_home_title"));
        }

        titleText = (TextView) findViewById(resource
                .getViewId("mc_forum_user_list_title_btn"));

        titleText.setText(title);

        mViewPager = (ViewPager) findViewById(resource.getViewId("mc_forum_pager"));
        adapter = new HomePageFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // currentPosition is still 0 here, so the pager opens on the board list page.
        mViewPager.setCurrentItem(currentPosition);

        // Setting the current item to the page already shown fires no page change, so this delayed
        // call is what starts the first page's load, one second after the views are built.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCurrentFragmentData();
            }
        }, 1000);

        // Login state is also rechecked in onResume, after returning from the login screen.
        if (!application.getConfigModel().isHasPortal()) {
            checkLogin();
        }
    }

    @Override
    protected void initWidgetActions() {
        userLoginBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageFragmentActivity.this,
                        LoginActivity.class);
                startActivity(intent);
            }
        });

        iconImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserServiceImpl userServiceImpl = new UserServiceImpl(HomePageFragmentActivity.this);
                // The user id is read at click time, so it reflects whoever is logged in when the
                // avatar is tapped.
                long userId = userServiceImpl.getLoginUserId();
                Intent intent = new Intent(HomePageFragmentActivity.this,
                        UserHomeActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        });
        searchBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageFragmentActivity.this,
                        SearchTopicListActivity.class);
                startActivity(intent);
            }
        });
        // A swipe records the new index, loads that page if needed and moves the tab highlight to
        // match.
        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                loadCurrentFragmentData();
                mcTabBarScrollView.selectCurrentTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The tab strip gets the same labels and count as the pager. A tab click only styles the
        // label and moves the pager; when the page actually changes, the onPageSelected listener
        // above does the data load.
        mcTabBarScrollView.init(getApplicationContext(), modules, tabCount,
                new ClickSubNavListener() {

                    @Override
                    public void onClickSubNav(View v, final int position, TextView view) {
                        // The pressed tab gets the press color at 15 sp, while initTextView gives
                        // every tab the normal color at 14 sp.
                        view.setTextColor(getResources()
                                .getColorStateList(
                                        resource.getColorId("mc_forum_tabbar_press_color")));
                        view.setTextSize(15);
                        currentPosition = position;
                        mViewPager.setCurrentItem(position);

                    }

                    @Override
                    public void initTextView(TextView view) {
                        view.setTextColor(getResources()
                                .getColorStateList(
                                        resource.getColorId("mc_forum_tabbar2_color")));
                        view.setTextSize(14);

                    }

                });
        // Highlights the first tab to match the pager's starting page.
        mcTabBarScrollView.selectCurrentTab(0);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * FragmentStatePagerAdapter that keeps fragmentMap in step with the fragments it creates,
     * restores and destroys, so code outside the pager can reach the live fragment for an index.
     */
    private class HomePageFragmentAdapter extends FragmentStatePagerAdapter {

        public HomePageFragmentAdapter(FragmentManager fm) {
            super(fm);
            // Each new adapter replaces the map, dropping any earlier entries.
            fragmentMap = new HashMap<Integer, BaseFragment>();
        }

        /**
         * Returns the mapped fragment for the index or builds a new one: 0 is a board list chosen
         * by board style, 1 and 2 are GlobalTopicFragment with topicType 1 or 2 and the list
         * style, and 3 is a delayed gallery when the application has a type-3 module. Every new
         * fragment gets the moduleModel argument and is stored in the map.
         */
        @Override
        public BaseFragment getItem(int position) {
            BaseFragment fragment;
            if (fragmentMap.get(position) == null) {
                fragment = null;
                // This overwrites the activity's inherited moduleModel field with the type-2
                // module, so code after this point sees that module.
                moduleModel = ForumApplication.getInstance().getModuleByType(2);
                Bundle bundle = new Bundle();
                if (position == 0) {
                    switch (moduleModel.getBoardStyle()) {
                        case 1:
                            fragment = new BoardList1Fragment();
                            break;
                        case 2:
                            fragment = new BoardList2Fragment();
                            break;
                        default:
                            fragment = new BoardList1Fragment();
                            break;
                    }
                }
                if (position == 1) {
                    fragment = new GlobalTopicFragment();
                    bundle.putInt("displayStyle", moduleModel.getListStyle());
                    bundle.putSerializable("topicType", 1);
                }
                if (position == 2) {
                    fragment = new GlobalTopicFragment();
                    bundle.putInt("displayStyle", moduleModel.getListStyle());
                    bundle.putSerializable("topicType", 2);
                }
                if (position == 3) {
                    ModuleModel galleryModel = application.getModuleByType(3);
                    if (galleryModel != null) {
                        fragment = new Gallery2Fragment();
                        ((BaseGalleryFragment) fragment).setDelay(true);
                    }
                }
                bundle.putSerializable("moduleModel", moduleModel);
                fragment.setArguments(bundle);
                fragmentMap.put(position, fragment);
            } else {
                fragment = fragmentMap.get(position);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may hand back a fragment restored from saved state instead of calling
            // getItem, so the map is updated with whatever instance is actually attached.
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            fragmentMap.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the entry makes the next getItem build a fresh fragment; positionList keeps
            // the index, so that new fragment is not loaded by network through
            // loadCurrentFragmentData again.
            fragmentMap.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager to treat every page as changed and rebuild it on
            // notifyDataSetChanged.
            return POSITION_NONE;
        }
    }

    @Override
    protected int getActivityDialogPattern() {
        return 0;
    }

    /**
     * Fetches the fragment through adapter.getItem, which returns the mapped live instance or
     * builds and maps a new one. Gallery pages get loadImage on every visit, while loadDataByNet
     * runs only on the first visit to an index.
     */
    private void loadCurrentFragmentData() {
        final BaseFragment fragment = adapter.getItem(currentPosition);
        if (fragment instanceof BaseGalleryFragment) {
            ((BaseGalleryFragment) fragment).loadImage();
        }
        // each page loads its network data only once
        if (!positionList.contains(currentPosition)) {
            positionList.add(currentPosition);
            // Gallery pages start their network load 500 ms later, after loadImage; other pages
            // load at once.
            if (fragment instanceof BaseGalleryFragment) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.loadDataByNet();
                    }
                }, 500);
            } else {
                fragment.loadDataByNet();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!application.getConfigModel().isHasPortal()) {
            checkLogin();
        }
    }

    /**
     * When logged in, shows the avatar and hides the login button; otherwise the reverse. The
     * default avatar background is set first when no icon URL is stored.
     */
    private void checkLogin() {
        UserServiceImpl userServiceImpl = new UserServiceImpl(this);
        if (userServiceImpl.isLogin()) {
            iconImg.setVisibility(View.VISIBLE);
            userLoginBtn.setVisibility(View.GONE);
            if (StringUtil.isEmpty(sharedPreferencesDB.getIconUrl())) {
                iconImg.setBackgroundResource(resource
                        .getDrawableId("mc_forum_top_bar_button6"));
            }
            // The cached bitmap for the icon URL is deleted before loading, so a changed avatar is
            // fetched again instead of served from the cache.
            asyncTaskLoaderImage.deleteBimap(sharedPreferencesDB.getIconUrl());
            // The avatar is fetched only when the picture-mode flag is set; otherwise it keeps its
            // current background.
            if(SharedPreferencesDB.getInstance(this).getPicModeFlag()) {
                asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(sharedPreferencesDB.getIconUrl(),
                        "brasanixSmallPreview"), new AsyncTaskLoaderImage.BitmapImageCallback() {
                    @Override
                    public void onImageLoaded(final Bitmap image, String imageUrl) {
                        // The loader callback posts its work through mHandler before touching
                        // iconImg.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (image != null) {
                                    // A loaded image is drawn as a 50 by 50 framed photo; a null
                                    // image falls back to the default avatar background.
                                    Drawable drawable = new BitmapDrawable(BitmapUtil.createFramedPhoto2(50,
                                            50, image, 25));
                                    iconImg.setBackgroundDrawable(drawable);
                                } else {
                                    iconImg.setBackgroundResource(resource
                                            .getDrawableId("mc_forum_top_bar_button6"));
                                }
                            }
                        });
                    }
                });
            }
        } else {
            iconImg.setVisibility(View.GONE);
            userLoginBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isTouchSliding() {
        return false;
    }
}
