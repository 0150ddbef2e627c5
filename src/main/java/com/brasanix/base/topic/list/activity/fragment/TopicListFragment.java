/*
 * Shows one forum board's topics in a pull-to-refresh list with an ad header, and loads each page
 * of topics in a background task. initData reads the board id, name, topic type and display style
 * from the fragment arguments. initViews picks an adapter from the display style and adds the ad
 * header. initWidgetActions wires a top pull to a first-page reload and a bottom pull to a
 * next-page load, then starts an initial refresh. Both tasks choose a listing kind from topicType
 * and call the posts service; the refresh task replaces the shown list while the more task appends
 * to it, through the shared page, topicList and filter fields.
 */
package com.brasanix.base.topic.list.activity.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.topic.list.activity.fragment.adapter.BaseTopicListFragmentAdapter;
import com.brasanix.base.topic.list.activity.fragment.adapter.TopicList1FragmentAdapter;
import com.brasanix.base.topic.list.activity.fragment.adapter.TopicList2FragmentAdapter;
import com.brasanix.forum.android.constant.PostsApiConstant;
import com.brasanix.forum.android.model.ClassficationTypeModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.lowest.android.ui.module.ad.widget.AdView;
import com.brasanix.lowest.module.ad.manager.AdManager;

import java.util.ArrayList;
import java.util.List;

public class TopicListFragment extends BaseFragment implements MCConstant,
        PostsApiConstant {

    /**
     * Its bottom status is set to 0 when the first returned topic reports a next page, and to 3
     * otherwise or after an error.
     */
    protected PullToRefreshListView listView;
    protected BaseTopicListFragmentAdapter adapter;   // 数据适配器
    protected PostsService postsService;
    private AdView adView;

    /**
     * Kept as a field so onDestroyView can cancel the refresh task while it is still running.
     */
    private AbstractObtainTopicInfoTask obtainTopicInfoTask;
    private MoreToticeListTask moreToticeListTask;

    // 讨论区ID
    private long boardId = 0;
    // 讨论区名称
    protected String boardName = "";

    /**
     * Sent to the service with every request, together with page.
     */
    protected int pageSize = 10;
    /**
     * Counts from 1. onrefresh resets it to 1 and more increments it before requesting, so after a
     * refresh two bottom pulls request page 2 and then page 3.
     */
    protected int page = 1;
    /**
     * The list currently shown. more builds a new list from it plus the fetched page and stores
     * that back here.
     */
    protected List<TopicModel> topicList;  // 帖子主题列表数据

    /**
     * 0 requests "all" with the current filter, 1 requests "new", 2 requests "marrow" and 3
     * requests "top"; any other value leaves the task result null.
     */
    private int topicType = 0;  // 话题类型
    /**
     * True only when topicType is 0. It is pushed into the forum cache in initViews.
     */
    protected boolean isAll = false;
    /**
     * Starts null, becomes "typeid" or "sortid" in onrefresh(ClassficationTypeModel), and is sent
     * only for topicType 0.
     */
    private String filterType; // 分类过滤
    private int filterId; // 分类id

    /**
     * Selects both the adapter class and the ad width in updateAdView.
     */
    private int displayStyle; // 显示风格  1  TopicListStyle1  2 TopicListStyle2

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void initData() {
        super.initData();

        // Starts empty; the adapters built in initViews are given this list.
        topicList = new ArrayList<TopicModel>();
        postsService = new PostsServiceImpl(activity);
        // Without arguments the defaults stay: board 0, name "", and topicType 0, which makes
        // isAll true.
        if (args != null) {
            boardId = args.getLong("boardId", 0);
            // Bundle.getString without a default returns null for a missing key, which replaces
            // the "" default.
            boardName = args.getString("boardName");
            topicType = args.getInt("topicType", 0);
            // A missing key yields 0.
            displayStyle = args.getInt("displayStyle");
        }
    }

    @Override
    protected View initViews(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(mcResource
                .getLayoutId("mc_forum_topic_list_fragment"), null);

        listView = (PullToRefreshListView) view.findViewById(mcResource
                .getViewId("mc_forum_lv"));


        if (topicType == 0) {
            isAll = true;
        }

        // Records the flag in the application's shared forum cache before the adapter is built.
        application.getForumCacheData().setAll(isAll);
        if (displayStyle == 1) {
            adapter = new TopicList1FragmentAdapter(activity, topicList,
                    boardName, mHandler, pageSize, asyncTaskLoaderImage, moduleModel);

        } else if (displayStyle == 2) {
            adapter = new TopicList2FragmentAdapter(activity, topicList,
                    boardName, mHandler, pageSize, asyncTaskLoaderImage, moduleModel);
        }

        // Runs before setAdapter, so the header is in place when the adapter is attached.
        updateAdView(inflater);

        listView.setAdapter(adapter);

        // A topicDesc of 0 switches desc off on the adapter; when settingModel is null the adapter
        // keeps its own setting.
        if (settingModel != null && settingModel.getTopicDesc() == 0) {
            adapter.setDesc(false);
        }
        return view;
    }

    private void updateAdView(LayoutInflater inflater) {
        View adLayout = inflater.inflate(mcResource.getLayoutId("mc_forum_ad_view"), null);

        adView = (AdView) adLayout.findViewById(mcResource.getViewId("mc_ad_view"));

        // Style 1 uses the full display width and clears the box padding. Style 2 uses the display
        // width minus 16dp, as converted by getRawSize.
        switch (displayStyle) {
            case 1:
                adView.setImgAdWidth(PhoneUtil.getDisplayWidth(activity));
                LinearLayout adBox = (LinearLayout) adLayout.findViewById(mcResource.getViewId("mc_ad_box"));
                adBox.setPadding(0, 0, 0, 0);
                break;
            case 2:
                adView.setImgAdWidth((PhoneUtil.getDisplayWidth(activity)) - MCPhoneUtil.getRawSize(activity, TypedValue.COMPLEX_UNIT_DIP, 16));
                break;
        }

        // The slot number is parsed from a string resource, so a non-numeric value throws
        // NumberFormatException.
        adView.showAd(new Integer(mcResource.getString("mc_forum_topic_list_top_position")));

        listView.addHeaderView(adLayout);
    }

    @Override
    protected void initWidgetActions() {


        // A top pull reloads page 1 and keeps the current filter.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {

                onrefresh();
            }
        });

        listView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {

            @Override
            public void onRefresh() {
                more();
            }
        });

        // 页面加载自动触发下拉刷新
        listView.onRefresh();

        // Hides the soft keyboard on any touch. It returns false so the list still receives the
        // event and can scroll.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();

                return false;
            }

        });
    }

    /**
     * Type -1 with an id above 0 filters by "typeid", and type -2 with an id above 0 sorts by
     * "sortid". filterId is overwritten in every non-null case, so type -1 with id 0 sets filterId
     * to 0 and leaves the earlier filterType. A null argument keeps both values. Example: type -1
     * with id 5 gives filterType "typeid" and filterId 5.
     */
    public void onrefresh(ClassficationTypeModel classficationType) {

        // classficationType.getType() == -1 按分类过滤
        if (classficationType != null) {
            filterId = classficationType.getClassficationTypeId();
            if (classficationType.getType() == -1 && filterId > 0) {
                filterType = "typeid";
            } else if (classficationType.getType() == -2 && filterId > 0) {  // -2表示 排序
                filterType = "sortid";
            }
        }
        onrefresh();
    }

    public void onrefresh() {

        // A new task is created on every call because an AsyncTask instance can run only once.
        page = 1;
        obtainTopicInfoTask = new AbstractObtainTopicInfoTask();
        obtainTopicInfoTask.execute(Long.valueOf(boardId), Integer
                .valueOf(page));

    }

    private void more() {

        // The page is advanced before the request is made, so the task fetches the page after the
        // last one loaded.
        page++;

        moreToticeListTask = new MoreToticeListTask();
        moreToticeListTask
                .execute(Long.valueOf(boardId), Integer.valueOf(page));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The refresh task is cancelled only while it is unfinished; the more task is cancelled
        // whenever one exists, which has no effect on a finished task.
        if (obtainTopicInfoTask != null
                && obtainTopicInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            obtainTopicInfoTask.cancel(true);
        }

        if (moreToticeListTask != null) {
            moreToticeListTask.cancel(true);
        }

        if (adView != null) {
            adView.free();
        }

    }

    // 上拉加载更多数据
    class MoreToticeListTask extends
            AsyncTask<Object, Void, List<TopicModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<TopicModel> doInBackground(Object... params) {
            // The caller must pass a Long board id first and an Integer page second. These locals
            // shadow the fields of the same names.
            long boardId = (Long) params[0];
            int page = (Integer) params[1];

            List<TopicModel> topicList = null;

            // Uses the same selection by topicType as the refresh task, so both load the same
            // listing.
            switch (topicType) {
                case 0:
                    topicList = postsService.getTopicList(boardId, page,
                            pageSize, "all", filterType, filterId);
                    adapter.setAll(true);
                    break;
                case 1:
                    topicList = postsService.getTopicList(boardId, page,
                            pageSize, "new", "", 0);
                    break;
                case 2:
                    topicList = postsService.getTopicList(boardId, page,
                            pageSize, "marrow", "", 0);
                    break;
                case 3:
                    topicList = postsService.getTopicList(boardId, page,
                            pageSize, "top", "", 0);
                    break;
            }

            return topicList;

        }

        @Override
        protected void onPostExecute(List<TopicModel> data) {
            super.onPostExecute(data);
            // A null or empty result goes to the else branch at the end, which shows the no-data
            // message and sets bottom status 3.
            if (data != null && data.size() > 0) {
                if (data.isEmpty()) {
                    Toast.makeText(
                            activity,
                            getString(mcResource
                                    .getStringId("mc_forum_warn_no_such_data")),
                            Toast.LENGTH_LONG).show();
                    listView.onBottomRefreshComplete(3);
                } else {
                    // The first returned item carries any error. Code "-1" shows the JSON error
                    // text, and any other code is shown as it is.
                    if (!StringUtil.isEmpty(data.get(0).getErrorCode())) {
                        if (data.get(0).getErrorCode().equals("-1")) {
                            Toast.makeText(
                                    activity,
                                    mcResource
                                            .getString("mc_forum_json_error"),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, data.get(0).getErrorCode(),
                                    Toast.LENGTH_SHORT).show();
                        }
                        listView.onBottomRefreshComplete(3);
                    } else {
                        // Here topicList is the outer field, not the local in doInBackground. For
                        // example, 10 shown topics plus 10 fetched ones give a new list of 20 for
                        // the adapter.
                        List<TopicModel> list = new ArrayList<TopicModel>();
                        list.addAll(topicList);
                        list.addAll(data);

                        adapter.setTopicList(list);
                        adapter.notifyDataSetInvalidated();
                        adapter.notifyDataSetChanged();

                        // Only the first item's hasNext is read: 1 leaves loading enabled with
                        // status 0, and anything else sets status 3.
                        if (data.get(0).getHasNext() == 1) {
                            listView.onBottomRefreshComplete(0);
                        } else {
                            listView.onBottomRefreshComplete(3);
                        }
                        // Stored after the adapter update, so the next bottom pull appends to the
                        // full list.
                        topicList = list;
                    }
                }
            } else {
                Toast.makeText(
                        activity,
                        getString(mcResource
                                .getStringId("mc_forum_warn_no_such_data")),
                        Toast.LENGTH_LONG).show();
                listView.onBottomRefreshComplete(3);
            }

        }
    }

    private class AbstractObtainTopicInfoTask extends
            AsyncTask<Object, Void, List<TopicModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected List<TopicModel> doInBackground(Object... params) {

            // Same parameter order as the more task: a Long board id, then an Integer page.
            long boardId = (Long) params[0];
            int page = (Integer) params[1];
            List<TopicModel> topicList = null;
            switch (topicType) {
                case 0:
                    topicList = postsService.getTopicList(boardId, page,
                            pageSize, "all", filterType, filterId);
                    adapter.setAll(true);
                    break;
                case 1:
                    topicList = postsService.getTopicList(boardId, page,
                            pageSize, "new", "", 0);
                    break;
                case 2:
                    topicList = postsService.getTopicList(boardId, page,
                            pageSize, "marrow", "", 0);
                    break;
                case 3:
                    topicList = postsService.getTopicList(boardId, page,
                            pageSize, "top", "", 0);
                    break;
            }
            return topicList;

        }

        @Override
        protected void onPostExecute(List<TopicModel> topicModelList) {

            // Stops the top refresh indicator first, whatever the result is.
            listView.onRefreshComplete();
            if (topicModelList != null && topicModelList.size() > 0) {
                // Goes on only when the first item's rs is 1; any other rs shows that item's
                // errorCode as a toast.
                if (!topicModelList.isEmpty() && topicModelList.get(0).getRs() == 1) {
                    if (!StringUtil.isEmpty(topicModelList.get(0).getErrorCode())) {
                        Toast.makeText(activity,
                                topicModelList.get(0).getErrorCode(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // A totalNum of 0 ends bottom loading with status 3 and the no-topics
                        // text, and leaves the adapter's list unchanged.
                        if (topicModelList.get(0).getTotalNum() == 0) {
                            listView.onBottomRefreshComplete(3, mcResource
                                    .getString("mc_forum_no_topic_receive"));

                        } else {
                            listView.setVisibility(View.VISIBLE);

                            // 回收广告
                            AdManager.getInstance().recyclAdByTag("tag");
                            // After ads tagged "tag" are recycled, the adapter is attached again
                            // before the fresh page is set.
                            listView.setAdapter(adapter);
                            adapter.setTopicList(topicModelList);
                            adapter.notifyDataSetInvalidated();
                            adapter.notifyDataSetChanged();

                            // Replaces the field, so a later more call appends to this first page
                            // and not to older data.
                            topicList = topicModelList;
                            if (topicModelList.get(0).getHasNext() == 1) {
                                listView.onBottomRefreshComplete(0);
                            } else {
                                listView.onBottomRefreshComplete(3);
                            }


                        }
                    }
                } else {
                    Toast.makeText(activity,
                            topicModelList.get(0).getErrorCode(),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null or empty result ends bottom loading with the no-topics text and leaves
                // the shown list as it was.
                listView.onBottomRefreshComplete(3, mcResource
                        .getString("mc_forum_no_topic_receive"));
            }

        }
    }
}
