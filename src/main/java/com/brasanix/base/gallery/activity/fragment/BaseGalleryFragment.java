/*
 * Shared base for a wall of picture topics. It fetches pages of topics through PostsServiceImpl,
 * draws them into a PullToRefreshWaterFall and opens a topic detail screen when a tile is picked.
 * A pull runs RefreshTask, which sets page back to 1 and redraws the wall; reaching the bottom
 * runs MoreTask, which advances page and appends. isLocal goes to the service on each fetch: it is
 * true for the first automatic refresh and becomes false after a hand pull, a bottom load or
 * loadDataByNet. Subclasses supply the tile views through the wall's item listener and share
 * imageMap, topicList and showPic with this class.
 */
package com.brasanix.base.gallery.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshBase;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshWaterFall;
import com.brasanix.base.topic.detail.activity.PostsDetail1Activity;
import com.brasanix.base.topic.detail.activity.PostsDetail2Activity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.lowest.android.ui.module.ad.widget.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片版
 */
public class BaseGalleryFragment extends BaseFragment {
    /**
     * Page numbers start at 1; after the first refresh and two bottom loads this is 3.
     */
    protected int page = 1;
    /**
     * Each getPicTopicList call asks for this many topics.
     */
    protected int pageSize = 30;
    /**
     * Subclasses load thumbnails only while this is true; it is set from the stored picture-mode
     * flag or from the dialog buttons.
     */
    protected boolean showPic = false;
    protected AdView adView;
    protected boolean isLocal = true;

    protected PullToRefreshWaterFall pullToRefreshWaterFall;
    /**
     * Maps a thumbnail URL to its tile's ImageView; if two tiles share a URL, only the last one
     * put stays mapped.
     */
    protected Map<String, ImageView> imageMap;
    protected RefreshTask refreshTask;
    protected MoreTask moreTask;
    /**
     * Kept in the order the wall draws, so a wall position indexes straight into it.
     */
    protected List<TopicModel> topicList;

    /**
     * When true, the first automatic refresh waits 300 ms instead of running at once.
     */
    protected boolean isDelay = false;//解决相同页面加载数据时同时加载


    public void setDelay(boolean isDelay) {
        this.isDelay = isDelay;
    }

    @Override
    protected void initData() {

        super.initData();
        imageMap = new HashMap<String, ImageView>();
        topicList = new ArrayList<TopicModel>();
        checkPicModel();
    }

    /**
     * If the stored picture-mode flag is off, showPic starts false and a dialog asks the user;
     * confirm turns showPic on and cancel keeps it off. A click only affects images requested
     * afterwards, because subclasses check showPic at load time.
     */
    private void checkPicModel() {

        AlertDialog.Builder exitAlertDialog = new AlertDialog.Builder(activity).setTitle(
                mcResource.getStringId("mc_forum_dialog_tip")).setMessage(
                mcResource.getStringId("mc_forum_warn_pic_list_title"));

        exitAlertDialog.setPositiveButton(mcResource.getStringId("mc_forum_dialog_confirm"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        showPic = true;
                    }
                });

        exitAlertDialog.setNegativeButton(mcResource.getStringId("mc_forum_dialog_cancel"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        showPic = false;
                    }
                }).create();

        if (!SharedPreferencesDB.getInstance(activity).getPicModeFlag()) {
            showPic = false;
            exitAlertDialog.show();
        } else {
            showPic = true;
        }


    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The column count comes from getColumnCount, so subclasses change the layout by
        // overriding it.
        view = inflater.inflate(mcResource.getLayoutId("mc_forum_gallery_fragment"), container, false);
        pullToRefreshWaterFall = (PullToRefreshWaterFall) view.findViewById(mcResource.getViewId("mc_forum_list"));
        pullToRefreshWaterFall.setColumnCount(getColumnCount());
        pullToRefreshWaterFall.setColumnSpace(8);
        pullToRefreshWaterFall.setRowSpace(8);
        // This must come after pullToRefreshWaterFall is assigned, since updateAdView hands the ad
        // layout to it.
        updateAdView(inflater);//广告
        return view;
    }

    private void updateAdView(LayoutInflater inflater) {
        View adLayout = inflater.inflate(mcResource.getLayoutId("mc_forum_ad_view"), null);
        adView = (AdView) adLayout.findViewById(mcResource.getViewId("mc_ad_view"));
        //这只广告大小
        adView.setImgAdWidth(PhoneUtil.getDisplayWidth(activity) -
                MCPhoneUtil.getRawSize(activity, TypedValue.COMPLEX_UNIT_DIP, 16));
        pullToRefreshWaterFall.initView(activity, adLayout);
    }


    @Override
    protected void initWidgetActions() {

        pullToRefreshWaterFall.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                                                        @Override
                                                        public void onRefresh() {
                                                            // Only a hand pull clears isLocal, so the
                                                            // programmatic onRefresh calls at the end of this
                                                            // method keep local mode.
                                                            if (pullToRefreshWaterFall.isHand()) {
                                                                isLocal = false;
                                                            }
                                                            onRefreshs();
                                                        }
                                                    }

        );
        pullToRefreshWaterFall.setOnBottomRefreshListener(new PullToRefreshBase.OnBottomRefreshListener() {
                                                              @Override
                                                              public void onRefresh() {
                                                                  isLocal = false;
                                                                  // Each bottom load makes a new MoreTask; the field
                                                                  // keeps only the latest one for onDestroyView to
                                                                  // cancel.
                                                                  moreTask = new MoreTask();
                                                                  moreTask.execute();
                                                              }
                                                          }

        );

        // This is reset just before the first refresh, so that refresh runs with isLocal true even
        // if an earlier load cleared it.
        isLocal = true;
        //加载本地数据显示
        if (isDelay) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    pullToRefreshWaterFall.onRefresh();
                }
            }, 300);
        } else {

            pullToRefreshWaterFall.onRefresh();
        }
    }

    private void onRefreshs() {
        refreshTask = new RefreshTask();
        refreshTask.execute();
    }


    protected void getItemClick(TopicModel topicModel) {
        Intent intent = null;
        // Detail style 1 opens PostsDetail1Activity and style 2 opens PostsDetail2Activity; both
        // get the same extras.
        switch (moduleModel.getDetailStyle()) {
            case 1:
                intent = new Intent(activity, PostsDetail1Activity.class);
                break;
            case 2:
                intent = new Intent(activity, PostsDetail2Activity.class);
                break;
        }
        intent.putExtra("boardId", topicModel.getBoardId());
        intent.putExtra("boardName", "");
        intent.putExtra("topicId", topicModel.getTopicId());
        intent.putExtra("topicUserId", topicModel.getUserId());
        intent.putExtra("baseUrl", topicModel.getBaseUrl());
        intent.putExtra("thumbnailImageUrl", topicModel.getPicPath());
        intent.putExtra("type", topicModel.getType());
        intent.putExtra("marrow", topicModel.getEssence());
        intent.putExtra("moduleModel", moduleModel);
        startActivity(intent);
    }

    /**
     * Three columns by default; Gallery2Fragment overrides this with 2.
     */
    protected int getColumnCount() {
        return 3;
    }


    @Override
    public void loadDataByNet() {
        isLocal = false;
        // The null check covers a call before initViews has built the wall.
        if (pullToRefreshWaterFall != null) {
            pullToRefreshWaterFall.onRefresh();
        }
    }

    public void loadImage() {
        if (pullToRefreshWaterFall != null) {
            pullToRefreshWaterFall.setFallWallImage();
        }
    }

    /**
     * onPreExecute runs on the UI thread before doInBackground, so page is already 1 when the
     * fetch reads it, and the map and ad are emptied before the redraw.
     */
    class RefreshTask extends AsyncTask<Void, Void, List<TopicModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imageMap.clear();
            adView.free();
            page = 1;
        }

        @Override
        protected List<TopicModel> doInBackground(Void... params) {
            PostsService postsService = new PostsServiceImpl(activity);
            // This runs off the UI thread and creates a new service for each fetch.
            return postsService.getPicTopicList(page, pageSize, isLocal);
        }

        @Override
        protected void onPostExecute(List<TopicModel> list) {
            // The pull header is closed first, whatever the result.
            pullToRefreshWaterFall.onRefreshComplete();
            super.onPostExecute(list);
            if (list != null && !list.isEmpty()) {
                // An error comes back as a non-empty error code on the first element; the toast
                // shows the converted message and the wall keeps its old content.
                if (!StringUtil.isEmpty(list.get(0).getErrorCode())) {
                    Toast.makeText(activity, MCForumErrorUtil.convertErrorCode(activity, list.get(0).getErrorCode()), Toast.LENGTH_SHORT).show();
                    pullToRefreshWaterFall.onBottomRefreshComplete(3);
                } else {
                    pullToRefreshWaterFall.onDrawWaterFall(list, 0);
                    // The ad position is parsed from a string resource; a non-numeric value throws
                    // NumberFormatException.
                    adView.showAd(new Integer(mcResource.getString("mc_forum_pic_topic_position")));
                    // hasNext 1 ends the bottom state with 0; -1 ends it with 3 plus a last-update
                    // text built from the first topic's lastUpdate; any other value ends it with 3
                    // alone.
                    if (list.get(0).getHasNext() == 1) {
                        pullToRefreshWaterFall.onBottomRefreshComplete(0);
                    } else if (list.get(0).getHasNext() == -1) {
                        String time = MCStringBundleUtil.resolveString(mcResource.getStringId("mc_forum_last_update"), MCStringBundleUtil.timeToString(activity, new Long(list.get(0).getLastUpdate())), activity);
                        pullToRefreshWaterFall.onBottomRefreshComplete(3, time);
                    } else {
                        pullToRefreshWaterFall.onBottomRefreshComplete(3);
                    }
                    // The list is replaced so it matches the freshly drawn wall; on an error or an
                    // empty result the previous list stays.
                    topicList = list;
                }
            } else {
                pullToRefreshWaterFall.onBottomRefreshComplete(3);
            }
        }
    }

    /**
     * page is raised before the fetch and is not lowered when the result is empty or an error, so
     * the next bottom load asks for the following page.
     */
    class MoreTask extends AsyncTask<Void, Void, List<TopicModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            page++;
        }

        @Override
        protected List<TopicModel> doInBackground(Void... params) {

            PostsService postsService = new PostsServiceImpl(activity);
            return postsService.getPicTopicList(page, pageSize, isLocal);
        }

        @Override
        protected void onPostExecute(List<TopicModel> list) {
            super.onPostExecute(list);
            if (list != null && !list.isEmpty()) {
                if (!StringUtil.isEmpty(list.get(0).getErrorCode())) {
                    Toast.makeText(activity, MCForumErrorUtil.convertErrorCode(activity, list.get(0).getErrorCode()), Toast.LENGTH_SHORT).show();
                    pullToRefreshWaterFall.onBottomRefreshComplete(3);
                } else {
                    // The second argument here is 1, where RefreshTask passes 0, and
                    // topicList.addAll below keeps the list order in step with the tiles.
                    pullToRefreshWaterFall.onDrawWaterFall(list, 1);
                    // Unlike RefreshTask, hasNext -1 gets no last-update text here; any value
                    // other than 1 ends with state 3.
                    if (list.get(0).getHasNext() == 1) {
                        pullToRefreshWaterFall.onBottomRefreshComplete(0);
                    } else {
                        pullToRefreshWaterFall.onBottomRefreshComplete(3);
                    }
                    topicList.addAll(list);
                }
            } else {
                // An empty or null page shows a no-more-topics toast.
                Toast.makeText(activity, getString(mcResource.getStringId("mc_forum_no_topic_receive")), Toast.LENGTH_SHORT).show();
                pullToRefreshWaterFall.onBottomRefreshComplete(3);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshTask != null) {
            // cancel(true) interrupts the fetch, and AsyncTask then skips onPostExecute, so no
            // result reaches the wall after its views are gone.
            refreshTask.cancel(true);
        }
        if (moreTask != null) {
            moreTask.cancel(true);
        }

        if (adView != null) {
            adView.free();
        }

    }
}
