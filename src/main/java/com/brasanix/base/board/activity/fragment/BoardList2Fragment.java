/*
 * Shows the forum's boards in a pull-to-refresh list whose data is a list of BoardItemModel lists.
 * Refreshes go through onRefreshs, which cancels any running GetBoardListTask and starts a new
 * one. That task reads isLocal to choose between local and network data. On success it hands the
 * result to the adapter; otherwise it shows the error code or a no-board warning. isLocal starts
 * true for the first load. It becomes false on a pull by hand or through loadDataByNet, and stays
 * false until initWidgetActions runs again.
 */
package com.brasanix.base.board.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.board.activity.fragment.adapter.BoardList2FragmentAdapter;
import com.brasanix.forum.android.model.BoardItemModel;
import com.brasanix.forum.android.service.BoardService;
import com.brasanix.forum.android.service.impl.BoardServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @category ListView方式的 fragment
 * @Title: BoardList2Fragment
 *
 *
 */
public class BoardList2Fragment extends BaseFragment implements MCConstant {
    protected int adPosition;
    /**
     * This field is assigned both on the worker thread in doInBackground and on the main thread in
     * onPostExecute. It is also the list the adapter is built over.
     */
    private List<List<BoardItemModel>> list;
    private BoardService boardService;

    private PullToRefreshListView pullToRefreshListView;
    private BoardList2FragmentAdapter adapter;
    private GetBoardListTask getBoardListTask;

    private boolean isLocal = true;

    private class GetBoardListTask extends
            AsyncTask<Boolean, Void, List<List<BoardItemModel>>> {


        @Override
        protected List<List<BoardItemModel>> doInBackground(Boolean... params) {
            if (isLocal) {
                // The field takes whatever the service returns, including null or an error list.
                // The adapter is only updated through setList on success.
                list = boardService.getBoardList2ByLocal();
            } else {
                list = boardService.getBoardList2ByNet();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<List<BoardItemModel>> result) {
            pullToRefreshListView.onRefreshComplete(true);
            if (result != null && !result.isEmpty()) {
                // Each check guards the next get call, so a null or empty first list is treated as
                // data. Only a non-empty errorCode on the first item is shown as an error.
                if (result.get(0) != null && result.get(0).size() > 0 && result.get(0).get(0) != null && !StringUtil.isEmpty(result.get(0).get(0).getErrorCode())) {
                    Toast.makeText(activity,
                            result.get(0).get(0).getErrorCode(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    list = result;
                    adapter.setList(result);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Both a null result and an empty list end up at this warning.
                warnMessageById("mc_forum_no_board");
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        boardService = new BoardServiceImpl(activity);
        // The list must exist before initViews, where it is passed to the adapter constructor.
        list = new ArrayList<List<BoardItemModel>>();
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(mcResource
                .getLayoutId("mc_forum_board_list2_fragment"), null);
        view.setBackgroundResource(mcResource.getDrawableId("mc_forum_bg1"));
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(mcResource.getViewId("mc_forum_lv"));
        adapter = new BoardList2FragmentAdapter(activity, asyncTaskLoaderImage, mHandler, list, inflater, moduleModel);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.removeFooterLayout();
        if (settingModel != null) {
            adapter.setTodayPostsCount(settingModel.getTodayPostsCount());
        }
        return view;
    }

    @Override
    protected void initWidgetActions() {
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only a pull made by hand forces the network. Programmatic refreshes keep
                // whatever source their caller set just before.
                if (pullToRefreshListView.isHand()) {
                    isLocal = false;
                }
                onRefreshs();
            }
        });
        isLocal = true;

        // Triggers the first load, which reads local data because isLocal was just set to true.
        pullToRefreshListView.onRefresh();

        pullToRefreshListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returning false leaves the touch unconsumed, so the list still scrolls.
                return false;
            }
        });
    }

    private void onRefreshs() {
        // Cancelling the previous task stops a stale result from replacing a newer one, because a
        // cancelled AsyncTask skips onPostExecute.
        if (getBoardListTask != null) {
            getBoardListTask.cancel(true);
        }
        getBoardListTask = new GetBoardListTask();
        getBoardListTask.execute();
    }


    public void loadDataByNet() {
        // Setting the flag first makes the listener's task fetch from the network. If the view is
        // not built yet, only the flag changes, and it takes effect at the next refresh.
        isLocal = false;
        if (pullToRefreshListView != null) {
            pullToRefreshListView.onRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getBoardListTask != null) {
            // Cancelling keeps onPostExecute from touching the list view after it has been
            // destroyed.
            getBoardListTask.cancel(true);
        }
    }
}
