/*
 * Shows the forum's board categories in a pull-to-refresh expandable list, with every category
 * kept expanded. Each refresh goes through onRefreshs, which cancels any running
 * ObtainForumInfoTask and starts a new one. That task reads isLocal on its worker thread: it loads
 * cached forum info when the flag is true and fetches from the network when it is false. isLocal
 * is set to true before the first load in initWidgetActions. It is set to false by a pull by hand,
 * by loadDataByNet, or by onResume after a classification is selected. Once false, it stays false
 * until initWidgetActions runs again.
 */
package com.brasanix.base.board.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.brasanix.base.board.activity.fragment.adapter.BoardList1FragmentAdapter;
import com.brasanix.forum.android.model.BoardCategoryModel;
import com.brasanix.forum.android.model.ForumModel;
import com.brasanix.forum.android.service.BoardService;
import com.brasanix.forum.android.service.impl.BoardServiceImpl;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.lowest.module.ad.manager.AdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @category BoardActivity ExpandableListView方式的 fragment
 * @Title: BoardList1Fragment
 *
 *
 */
public class BoardList1Fragment extends BaseFragment implements MCConstant {

    private PullToRefreshExpandableListView pullToRefreshExpandableListView;
    /**
     * Starts as an empty model so the adapter can be built over an empty category list before any
     * data arrives. It is replaced by each successful result.
     */
    private ForumModel forumModel;

    private BoardService boardService;
    private BoardList1FragmentAdapter boardListFragmentAdapter;

    private boolean isLocal = true;
    private ObtainForumInfoTask obtainForumInfoTask;

    @Override
    protected void initData() {
        super.initData();
        boardService = new BoardServiceImpl(activity);
        forumModel = new ForumModel();
        // This empty list is what initViews passes to the adapter constructor, so it must exist
        // before the views are built.
        forumModel.setBoardCategoryList(new ArrayList<BoardCategoryModel>());

    }

    @SuppressWarnings("deprecation")
    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(mcResource
                .getLayoutId("mc_forum_board_list1_fragment"), null);

        pullToRefreshExpandableListView = (PullToRefreshExpandableListView) view
                .findViewById(mcResource.getViewId("mc_forum_lv"));
        boardListFragmentAdapter = new BoardList1FragmentAdapter(activity,
                forumModel.getBoardCategoryList(), inflater, moduleModel);
        pullToRefreshExpandableListView.setAdapter(boardListFragmentAdapter);
        pullToRefreshExpandableListView.removeFooterLayout();
        // The expand and collapse indicator is removed because groups are never collapsed (see the
        // group click listener).
        pullToRefreshExpandableListView.setGroupIndicator(null);
        if (settingModel != null) {
            boardListFragmentAdapter.setTodayPostsCount(settingModel.getTodayPostsCount());
        }
        return view;
    }

    @Override
    protected void initWidgetActions() {

        pullToRefreshExpandableListView
                .setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Only a pull made by hand forces the network. Otherwise the current flag
                        // is kept, so the programmatic onRefresh calls below and in loadDataByNet
                        // use the source their callers set just before.
                        if(pullToRefreshExpandableListView.isHand()){
                            isLocal = false;
                        }
                        onRefreshs();
                    }
                });
        isLocal = true;
        // Triggers the first load, which reads local data because isLocal was just set to true.
        pullToRefreshExpandableListView.onRefresh();

        pullToRefreshExpandableListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returning false leaves the touch unconsumed, so scrolling and clicks still reach
                // the list.
                return false;
            }
        });

        pullToRefreshExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the expandable list never collapses the
                // group.
                return true;// 拦截分组点击，分组保持展开
            }
        });

    }

    private void onRefreshs() {
        // Cancelling the previous task stops an older response from overwriting a newer one,
        // because a cancelled AsyncTask skips onPostExecute.
        if (obtainForumInfoTask != null) {
            obtainForumInfoTask.cancel(true);
        }
        obtainForumInfoTask = new ObtainForumInfoTask();
        obtainForumInfoTask.execute();
    }

    private class ObtainForumInfoTask extends AsyncTask<Void, Void, ForumModel> {
        @Override
        protected ForumModel doInBackground(Void... params) {
            ForumModel forumModel = null;
            // A null service leaves the result null, which ends at the no-board warning.
            if (boardService != null) {
                if (isLocal) {
                    forumModel = boardService.getForumInfo();
                } else {
                    forumModel = boardService.getForumInfoByNet();
                }
            }
            return forumModel;
        }

        @Override
        protected void onPostExecute(ForumModel result) {
            pullToRefreshExpandableListView.onRefreshComplete(true);
            pullToRefreshExpandableListView.onBottomRefreshComplete(3);
            if (result != null) {
                if (!StringUtil.isEmpty(result.getErrorCode())) {
                    warnMessageByStr(result.getErrorCode());
                } else {
                    // The adapter is updated only for a non-empty category list. An empty list
                    // replaces forumModel but keeps the old display and shows no warning.
                    forumModel = result;
                    List<BoardCategoryModel> list = result.getBoardCategoryList();
                    if (list != null && list.size() > 0) {
                        boardListFragmentAdapter.setBoardCategoryList(list);
                        boardListFragmentAdapter.notifyDataSetChanged();
                        expandAllView();
                    }
                }
            } else {
                warnMessageById("mc_forum_no_board");
            }
        }
    }

    private void expandAllView() {
        // 子版块全打开
        int itemCount = pullToRefreshExpandableListView.getCount() - 2;
        for (int i = 0; i <= itemCount; i++) {
            pullToRefreshExpandableListView.expandGroup(i);// group
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached flag is cleared after the network refresh starts, so later resumes do not
        // refetch until the flag is set again.
        if (application.getForumCacheData().isSelectClasssificetion()) {
            isLocal = false;
            onRefreshs();
            application.getForumCacheData().setSelectClasssificetion(false);
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        if (obtainForumInfoTask != null) {
            obtainForumInfoTask.cancel(true);
        }
        // Releases the ads registered under the tag "tag" along with the view.
        AdManager.getInstance().recyclAdByTag("tag");
    }

    @Override
    public void loadDataByNet() {
        // The flag is set before onRefresh so that the listener's task loads from the network. If
        // the views do not exist yet, only the flag changes, and the next refresh will use the
        // network.
        isLocal = false;
        if (pullToRefreshExpandableListView != null) {
            pullToRefreshExpandableListView.onRefresh();
        }
    }
}
