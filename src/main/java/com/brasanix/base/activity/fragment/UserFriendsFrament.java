/*
 * Loads users, one page at a time through UserService, into a pull-to-refresh list, using the user
 * id and type that were set before the fragment is shown. Pulling down resets to page 1 and
 * replaces the list; reaching the bottom asks for the next page and appends it. At most one
 * LoadTask runs: each load cancels the one before, and onDestroy cancels the last, so a stale page
 * is never merged in.
 */
package com.brasanix.base.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.base.activity.adapter.FriendAdapter;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's fans (friendType 1), followed users (2) or the recommended users (any other), page by
 * page.
 */
public class UserFriendsFrament extends BaseFragment {

    private long userId;

    private int friendType;

    /**
     * The page the next load asks for; pages are counted from 1.
     */
    private int page = 1;

    private PullToRefreshListView listView;

    private FriendAdapter adapter;

    /**
     * Shared with FriendAdapter, which shows it, so it is changed in place and never replaced.
     */
    private List<UserInfoModel> userList = new ArrayList<UserInfoModel>();

    private UserService userService;

    private LoadTask loadTask;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setFriendType(int friendType) {
        this.friendType = friendType;
    }

    @Override
    protected void initData() {
        userService = new UserServiceImpl(activity);
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(mcResource.getLayoutId("mc_forum_user_friends_fragment"),
                container, false);
        listView = (PullToRefreshListView) view.findViewById(mcResource
                .getViewId("mc_forum_lv"));
        adapter = new FriendAdapter(activity, userList, mHandler, asyncTaskLoaderImage, 1, this);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    protected void initWidgetActions() {
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                page = 1;
                load();
            }
        });
        listView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
            public void onRefresh() {
                page++;
                load();
            }
        });
        listView.onRefresh();
    }

    private void load() {
        if (loadTask != null) {
            // Cancelling keeps an older task's onPostExecute from running, so its page cannot land
            // after a newer one.
            loadTask.cancel(true);
        }
        loadTask = new LoadTask();
        loadTask.execute(page);
    }

    /**
     * Loads a page; the first page replaces the list, later ones are added to it.
     */
    private class LoadTask extends AsyncTask<Integer, Void, List<UserInfoModel>> {

        /**
         * Kept from the request, because the page field may have moved on by the time the result
         * arrives.
         */
        private int loadPage;

        @Override
        protected List<UserInfoModel> doInBackground(Integer... params) {
            loadPage = params[0];
            return userService.getUserFriendList(userId, friendType, loadPage, pageSize);
        }

        @Override
        protected void onPostExecute(List<UserInfoModel> result) {
            // Only a page-1 load closes the top refresh indicator, and it does so before any early
            // return below.
            if (loadPage == 1) {
                listView.onRefreshComplete();
            }
            if (result == null) {
                listView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_LOAD_FINISH);
                return;
            }
            // An error comes back as the first element's error code, so only that element is
            // checked. An empty page passes this check and simply ends bottom loading below.
            if (!result.isEmpty() && !StringUtil.isEmpty(result.get(0).getErrorCode())) {
                warnMessageByStr(result.get(0).getErrorCode());
                listView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_LOAD_FINISH);
                return;
            }
            if (loadPage == 1) {
                userList.clear();
            }
            userList.addAll(result);
            adapter.notifyDataSetChanged();
            // A full page means more may follow: with a page size of 20, a page of 20 users keeps
            // bottom loading on, and a page of 7 ends it.
            listView.onBottomRefreshComplete(result.size() < pageSize
                    ? PullToRefreshListView.BOTTOM_LOAD_FINISH : PullToRefreshListView.BOTTOM_LOAD_MORE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }
}
