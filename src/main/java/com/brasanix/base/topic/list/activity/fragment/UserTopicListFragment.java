/*
 * Shows one user's topics, replies or favourites as a paged pull-to-refresh list, fetched through
 * PostsService. initData reads the fragment arguments and creates the service. initViews inflates
 * the layout, sets the title and picks an adapter by displayStyle. initWidgetActions routes a pull
 * to onRefreshs and a bottom pull to onLoadMore. RefreshTask loads page 1 and replaces the list;
 * MoreTask advances currentPage and appends the next page. Both tasks share currentPage and
 * topicModelList: onRefreshs cancels a pending load-more, onLoadMore does nothing while a refresh
 * runs, and onDestroyView cancels both.
 */
package com.brasanix.base.topic.list.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.topic.list.activity.fragment.adapter.BaseTopicListFragmentAdapter;
import com.brasanix.base.topic.list.activity.fragment.adapter.TopicList1FragmentAdapter;
import com.brasanix.base.topic.list.activity.fragment.adapter.TopicList2FragmentAdapter;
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

public class UserTopicListFragment extends BaseFragment implements MCConstant{

    /**
     * Latest tasks are kept so a new request can check whether they are still running and cancel
     * them.
     */
    private RefreshTask refreshTask;
    private MoreTask moreTask;
    /**
     * Selects what is listed: 1 is the user's topics, 0 their replies, 2 their favourites; it
     * drives both the title and the request type.
     */
    private int userTopicType;
    private List<String> refreshimgUrls;
    /**
     * Style 1 or 2 picks the list adapter and the ad image width.
     */
    private int displayStyle;
    private AdView adView;
    
    protected PullToRefreshListView mPullToRefreshListView;
    protected BaseTopicListFragmentAdapter topicListAdapter;
    /**
     * Items currently shown; each successful load replaces it with a new list rather than growing
     * it in place.
     */
    protected List<TopicModel> topicModelList = new ArrayList<TopicModel>();
    protected TextView titleText;
    protected int currentPage = 1;// 当前第几页
    protected long userId;
    protected int pageSize = 10;
    protected LayoutInflater inflater;
    protected Button backBtn;
    public RelativeLayout tobBarBox;
    protected PostsService postsService;
    protected String nickName;

    @Override
    protected void initData() {
        super.initData();
        inflater = LayoutInflater.from(activity);
        postsService = new PostsServiceImpl(activity);
        refreshimgUrls = new ArrayList<String>();
        // Without arguments, userId stays 0 and both userTopicType and displayStyle stay 0, which
        // means the replies request and no adapter choice.
        if (args != null) {
            userTopicType = args.getInt("user_topic");
            userId = args.getLong("userId");
            displayStyle = args.getInt("displayStyle");
        }

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initViews assigns mPullToRefreshListView and view, so this depends on the base call
        // having built the views first.
        super.onCreateView(inflater, container, savedInstanceState);
        mPullToRefreshListView.onRefresh(true);
        return view;
    }
    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(mcResource
                .getLayoutId("mc_forum_user_topic_fragment"), null);

        mPullToRefreshListView = (PullToRefreshListView) view
                .findViewById(mcResource.getViewId("mc_forum_lv"));
        backBtn = (Button) view.findViewById(mcResource
                .getViewId("mc_forum_back_btn"));
        titleText = (TextView) view.findViewById(mcResource
                .getViewId("mc_forum_topic_list_title_btn"));
        tobBarBox = (RelativeLayout) view.findViewById(mcResource
                .getViewId("mc_forum_top_bar_box"));
        initSpecialViews();
        // Both adapters start from the shared topicModelList, mHandler and pageSize; later loads
        // hand them new lists through setTopicList.
        if(displayStyle==1){
            topicListAdapter = new TopicList1FragmentAdapter(activity,
                    topicModelList, "", mHandler, pageSize,
                    asyncTaskLoaderImage,moduleModel);
        }else if(displayStyle==2){
            topicListAdapter = new TopicList2FragmentAdapter(activity,
                    topicModelList, "", mHandler, pageSize,
                    asyncTaskLoaderImage,moduleModel);
        }
        mPullToRefreshListView.setAdapter(topicListAdapter);
        // The adapter's desc flag is switched off only when settings are present and getTopicDesc
        // is 0; otherwise it keeps its default.
        if (settingModel!=null&&settingModel.getTopicDesc() == 0) {
            topicListAdapter.setDesc(false);
        }
        return view;
    }
    
    /**
     * Inflates an ad header sized to the list style: style 1 uses the full display width and drops
     * the ad box padding, style 2 uses the display width minus 16dp.
     */
    private void updateAdView(LayoutInflater inflater) {
        View adLayout = inflater
                .inflate(mcResource.getLayoutId("mc_forum_ad_view"), null);
        adView = (AdView) adLayout.findViewById(mcResource
                .getViewId("mc_ad_view"));
        switch(displayStyle){
            case 1:
                adView.setImgAdWidth(PhoneUtil
                        .getDisplayWidth(activity));
                LinearLayout adBox = (LinearLayout)adLayout.findViewById(mcResource
                        .getViewId("mc_ad_box"));
                adBox.setPadding(0, 0, 0, 0);
                break;
            case 2:
                adView.setImgAdWidth(PhoneUtil
                       .getDisplayWidth(activity) - MCPhoneUtil.getRawSize(activity,
                        TypedValue.COMPLEX_UNIT_DIP, 16));
                break;
        }
        
        // The slot is read from a string resource; Integer.valueOf throws NumberFormatException if
        // that text is not an integer.
        adView.showAd(Integer.valueOf(mcResource.getString("mc_forum_topic_list_top_position")));
         mPullToRefreshListView.addHeaderView(adLayout);
    }
    
   

    @Override
    protected void initWidgetActions() {
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                    public void onRefresh() {
                        onRefreshs();
                    }
                });
        mPullToRefreshListView
                .setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {

                    public void onRefresh() {
                        onLoadMore();
                    }
                });

        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
            }
        });
        // Tapping the title runs the same refresh as a pull.
        titleText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onRefreshs();
            }
        });
    }

    protected void initSpecialViews() {

        // A type outside 0 to 2 leaves whatever title the layout holds.
        if (userTopicType == 1) {
            titleText.setText(mcResource.getStringId("mc_forum_user_topic"));
        } else if (userTopicType == 0) {
            titleText.setText(mcResource
                    .getStringId("mc_forum_user_reply_posts"));
        } else if (userTopicType == 2) {
            titleText.setText(mcResource.getStringId("mc_forum_my_favorite"));
        } 
    }

    /**
     * Runs on the AsyncTask worker thread. Type codes map as in initSpecialViews; any other value
     * falls back to "topic".
     */
    protected List<TopicModel> getGenericTopicModelList(int page, int pageSize) {
        String type = "topic";
        if (userTopicType == 1) {
            type = "topic";
        } else if (userTopicType == 0) {
            type = "reply";
        } else if (userTopicType == 2) {
            type = "favorite";
        } 
        return postsService.getUserTopicList(userId, page, pageSize, type);
    }

    /**
     * 刷新
     */
    public void onRefreshs() {
        // Cancelling stops a stale page 1 from replacing the list later, because a cancelled
        // AsyncTask runs onCancelled instead of onPostExecute.
        if (refreshTask != null
                && refreshTask.getStatus() != RefreshTask.Status.FINISHED) {
            refreshTask.cancel(true);
        }
        // A pending load-more is dropped too; it had already advanced currentPage, so that is
        // undone here because its onPostExecute will not run.
        if (moreTask != null
                && moreTask.getStatus() != MoreTask.Status.FINISHED) {
            moreTask.cancel(true);
            currentPage--;
        }
        // An AsyncTask instance executes only once, so each refresh needs a new one.
        refreshTask = new RefreshTask();
        refreshTask.execute(pageSize);
    }

    /**
     * 加载更多
     */
    public void onLoadMore() {
        // While a refresh runs, a next page would belong to the list it replaces; the refresh
        // resets the footer when it ends.
        if (refreshTask != null
                && refreshTask.getStatus() != RefreshTask.Status.FINISHED) {
            return;
        }
        if (moreTask != null
                && moreTask.getStatus() != MoreTask.Status.FINISHED) {
            moreTask.cancel(true);
        }
        moreTask = new MoreTask();
        moreTask.execute(pageSize);
    }

    private class MoreTask extends AsyncTask<Integer, Void, List<TopicModel>> {
        @Override
        protected void onPreExecute() {
            // Advanced on the UI thread before doInBackground reads it; from page 2 the request
            // goes to page 3.
            currentPage++;
        }

        protected List<TopicModel> doInBackground(Integer... params) {
            int pageSize = params[0];
            List<TopicModel> topicList = getGenericTopicModelList(currentPage, pageSize);
            return topicList;
        }

        @Override
        protected void onPostExecute(List<TopicModel> result) {
            super.onPostExecute(result);
            mPullToRefreshListView.onRefreshComplete();
            // A null result counts as a failed request: the page is rolled back so the next
            // load-more asks for the same page again.
            if (result != null) {
                if (result.isEmpty()) {
                    mPullToRefreshListView
                            .onBottomRefreshComplete(3);

                } else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    currentPage--;
                    Toast
                            .makeText(
                                    activity,
                                    MCForumErrorUtil.convertErrorCode(activity,
                                            result.get(0).getErrorCode()),
                                    Toast.LENGTH_SHORT).show();
                    mPullToRefreshListView
                            .onBottomRefreshComplete(0);
                } else {
                    // Old items followed by the new page, for example 20 shown plus 10 fetched
                    // gives 30, become the adapter's list and then topicModelList.
                    List<TopicModel> list = new ArrayList<TopicModel>();
                    list.addAll(topicModelList);
                    list.addAll(result);
                    AdManager.getInstance().recyclAdByTag("tag");
                    topicListAdapter.setTopicList(result);
                    topicListAdapter.setTopicList(list);
                    topicListAdapter.notifyDataSetInvalidated();
                    topicListAdapter.notifyDataSetChanged();
                    // The first item's hasNext decides the footer: 1 passes 0, anything else
                    // passes 3, the same value used for an empty page.
                    if (result.get(0).getHasNext() == 1) {
                        mPullToRefreshListView
                                .onBottomRefreshComplete(0);
                    } else {
                        mPullToRefreshListView
                                .onBottomRefreshComplete(3);
                    }
                    topicModelList = list;
                }
            } else {
                currentPage--;
                mPullToRefreshListView
                        .onBottomRefreshComplete(3);
            }
        }
    }

    private class RefreshTask extends AsyncTask<Integer, Void, List<TopicModel>> {
        @Override
        protected void onPreExecute() {
            // The refresh always loads page 1 no matter how far load-more went; currentPage is
            // reset only once page 1 is actually shown.
            if (refreshimgUrls != null && !refreshimgUrls.isEmpty()
                    && refreshimgUrls.size() > 0) {
                // Bitmaps for the URLs in refreshimgUrls are released through the shared image
                // loader before the new page 1 is fetched.
                asyncTaskLoaderImage.recycleBitmaps(refreshimgUrls);
            }
        }

        protected List<TopicModel> doInBackground(Integer... params) {
            int pageSize = params[0];
            List<TopicModel> topicList = getGenericTopicModelList(1, pageSize);
            return topicList;
        }

        @Override
        protected void onPostExecute(List<TopicModel> result) {
            super.onPostExecute(result);
            mPullToRefreshListView.onRefreshComplete();
            if (result != null) {
                if (result.isEmpty()) {
                    // An empty page 1 clears the adapter's list and sets the footer to 3, the
                    // value passed when no page follows.
                    currentPage = 1;
                    topicListAdapter.setTopicList(result);
                    topicListAdapter.notifyDataSetInvalidated();
                    topicListAdapter.notifyDataSetChanged();
                    mPullToRefreshListView
                            .onBottomRefreshComplete(3);

                } else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    // On an error the shown list and currentPage stay as they were; only a toast
                    // with the converted message appears.
                    Toast
                            .makeText(
                                    activity,
                                    MCForumErrorUtil.convertErrorCode(activity,
                                            result.get(0).getErrorCode()),
                                    Toast.LENGTH_SHORT).show();
                    mPullToRefreshListView
                            .onBottomRefreshComplete(0);
                } else {
                    AdManager.getInstance().recyclAdByTag("tag");
                    topicListAdapter.setTopicList(result);
                    topicListAdapter.notifyDataSetInvalidated();
                    topicListAdapter.notifyDataSetChanged();
                    if (result.get(0).getHasNext() == 1) {
                        mPullToRefreshListView
                                .onBottomRefreshComplete(0);
                    } else {
                        mPullToRefreshListView
                                .onBottomRefreshComplete(3);
                    }
                    // Back to 1 so the next load-more asks for page 2, and later appends start
                    // from this page rather than from the list it replaced.
                    currentPage = 1;
                    topicModelList = result;
                }
            } else {
                // A null result leaves the list and currentPage untouched; the footer gets 0, the
                // value used elsewhere when more may follow.
                mPullToRefreshListView
                        .onBottomRefreshComplete(0);
            }
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps a task that finishes after the views are gone from reaching
        // onPostExecute and touching them.
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        if (moreTask != null) {
            moreTask.cancel(true);
        }
        // adView is set only in updateAdView, so it may be null here.
        if(adView!=null)
            adView.free();
    }
}
