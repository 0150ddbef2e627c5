/*
 * Base for a pull-to-refresh list of post notices, where subclasses supply the fetch and the
 * unread count reset. initData creates the posts service and an empty list. initViews builds the
 * adapter and starts the first refresh at once. Pulling down runs RefreshTask, which reloads from
 * page 1 and replaces the list. Pulling at the bottom runs GetMoreTask, which appends the next
 * page. Both tasks call getPostsNoticeList off the main thread, and that call reads the shared
 * page and pageSize fields. An error is signalled by an error code on the first element of the
 * returned list.
 */
package com.brasanix.base.msg.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.msg.activity.fragment.adapter.BaseAtComment1_2FragmentAdapter;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.lowest.module.ad.manager.AdManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAtComment1_2Fragment extends BaseFragment implements MCConstant {

    protected long userId = 0;

    /**
     * The page is 1-based: refresh sets it to 1 and load-more advances it by one.
     */
    protected int page = 1;

    protected int pageSize = 20;

    protected String replyIds;

    protected PostsService postsService;

    private PullToRefreshListView mPullRefreshListView;

    /**
     * The list is swapped for a new instance on each successful load rather than changed in place,
     * and it is kept in step with what the adapter holds.
     */
    private List<PostsNoticeModel> noticeList;

    private BaseAtComment1_2FragmentAdapter adapter;

    private RefreshTask refreshTask;

    private GetMoreTask moreTask;

    private List<String> refreshimgUrls;

    @Override
    protected void initData() {
        super.initData();
        postsService = new PostsServiceImpl(activity);
        userId = new UserServiceImpl(activity).getLoginUserId();
        noticeList = new ArrayList<PostsNoticeModel>();
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(mcResource.getLayoutId("mc_forum_message_base_at_comment1_2_fragment"), null);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(mcResource
                .getViewId("mc_forum_lv"));
        // The adapter starts with the same empty list instance held in noticeList.
        adapter = new BaseAtComment1_2FragmentAdapter(activity, noticeList, mHandler, inflater, pageSize, this,moduleModel);
        mPullRefreshListView.setAdapter(adapter);
        // The list is put into its refreshing state before the first fetch starts, and
        // onRefreshComplete ends that state when the task returns.
        mPullRefreshListView.onRefresh(true);
        onRefreshs();
        return view;
    }

    @Override
    protected void initWidgetActions() {
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                onRefreshs();

            }
        });

        mPullRefreshListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {


            @Override
            public void onRefresh() {
                onLoadMore();
            }
        });

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        if (refreshTask != null) {
            refreshTask.cancel(true);

        }
        if (moreTask != null) {
            moreTask.cancel(true);
        }
        // Both running tasks are cancelled so neither can update the list after its view is gone.
        AdManager.getInstance().recyclAdByTag("tag");
    }

    public void onRefreshs() {
        // The page is reset before the task starts, because getPostsNoticeList reads this field
        // rather than the task's arguments.
        page = 1;
        // A refresh that is still pending is cancelled, and a cancelled AsyncTask never reaches
        // onPostExecute, so only the newest refresh updates the list.
        if (refreshTask != null && (refreshTask.getStatus() != AsyncTask.Status.FINISHED)) {
            refreshTask.cancel(true);
        }
        refreshTask = new RefreshTask();
        refreshTask.execute((long) page, (long) pageSize);
    }

    public void onLoadMore() {
        // The page is advanced before the fetch and is rolled back when the result carries an
        // error code, so a retry requests the same page again.
        page++;
        if (moreTask != null && (moreTask.getStatus() != AsyncTask.Status.FINISHED)) {
            moreTask.cancel(true);
        }
        moreTask = new GetMoreTask();
        moreTask.execute((long) page, (long) pageSize);

    }

    private class GetMoreTask extends AsyncTask<Long, Void, List<PostsNoticeModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<PostsNoticeModel> doInBackground(Long... params) {
            // The execute arguments are not read; the subclass fetch uses the page and pageSize
            // fields.
            return getPostsNoticeList();

        }

        @Override
        protected void onPostExecute(List<PostsNoticeModel> result) {
            mPullRefreshListView.onRefreshComplete();
            // A null or empty page leaves the list and the page counter unchanged here.
            if (result != null && result.size() > 0) {
                if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    // Rolling back keeps page on the last page that loaded, for example 3 goes
                    // back to 2 after a failed attempt.
                    page--;
                    mPullRefreshListView.onBottomRefreshComplete(3);
                    Toast.makeText(activity, MCForumErrorUtil.convertErrorCode(activity, result.get(0).getErrorCode()), Toast.LENGTH_SHORT).show();
                    mPullRefreshListView.onBottomRefreshComplete(0);
                } else {
                    // A new list holds the old items followed by the new ones, for example 20 + 20
                    // = 40 items, and it becomes both the adapter's list and noticeList.
                    List<PostsNoticeModel> tempList = new ArrayList<PostsNoticeModel>();
                    tempList.addAll(noticeList);
                    tempList.addAll(result);
                    AdManager.getInstance().recyclAdByTag("tag");
                    adapter.setNoticeList(tempList);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                    noticeList = tempList;
                    // The first element carries the flag for the whole page: 0 is passed when more
                    // pages exist and 3 otherwise.
                    if (result.get(0).isHasNext())
                        mPullRefreshListView.onBottomRefreshComplete(0);
                    else
                        mPullRefreshListView.onBottomRefreshComplete(3);
                }
            }
        }
    }

    protected abstract void changeCount();

    protected abstract List<PostsNoticeModel> getPostsNoticeList();

    private class RefreshTask extends AsyncTask<Long, Void, List<PostsNoticeModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<PostsNoticeModel> doInBackground(Long... params) {
            return getPostsNoticeList();
        }

        @Override
        protected void onPostExecute(List<PostsNoticeModel> result) {
            mPullRefreshListView.onRefreshComplete();
            if (result != null) {
                // An empty refresh still resets the unread count and clears the shown list.
                if (result.isEmpty()) {
                    changeCount();
                    adapter.setNoticeList(result);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                    mPullRefreshListView.onBottomRefreshComplete(3);
                } else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    Toast.makeText(activity,
                            MCForumErrorUtil.convertErrorCode(activity, result.get(0).getErrorCode()), Toast.LENGTH_SHORT).show();

                    mPullRefreshListView.onBottomRefreshComplete(3);

                } else {
                    // The count is reset only when the refresh succeeds or returns an empty page,
                    // never on an error or a null result.
                    changeCount();
                    AdManager.getInstance().recyclAdByTag("tag");
                    adapter.setNoticeList(result);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                    if (result.get(0).isHasNext())
                        mPullRefreshListView.onBottomRefreshComplete(0);
                    else
                        mPullRefreshListView.onBottomRefreshComplete(3);
                    // Storing the page lets the next load-more append its items after these.
                    noticeList = result;
                }
            } else {
                // A null result is reported as no data, and the bottom loader gets 3.
                mPullRefreshListView.onBottomRefreshComplete(3);
                Toast.makeText(activity, getString(mcResource.getStringId("mc_forum_warn_no_such_data")),
                        Toast.LENGTH_LONG).show();

            }
        }
    }
}
