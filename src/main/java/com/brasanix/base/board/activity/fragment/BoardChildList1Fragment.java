/*
 * Shows a board's child boards in a plain pull-to-refresh list. initViews builds the adapter
 * around the board id and today's post count. Each onRefreshs call starts a new BoardChildTask,
 * which fetches the children off the main thread and then gives them to the adapter or shows a
 * warning. Only the most recently started task is kept in a field, so onDestroyView can cancel it.
 */
package com.brasanix.base.board.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.board.activity.fragment.adapter.BoardChildList1FragmentAdapter;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.service.impl.BoardServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

/**
 * @category 普通风格子版块fragment
 * @Title: BoardChildList1Fragment
 *
 *
 */
public class BoardChildList1Fragment extends BaseBoardChildListFragment {
    private BoardChildList1FragmentAdapter adapter;
    private BoardChildTask boardChildTask;

    @Override
    protected View initViews(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        adapter = new BoardChildList1FragmentAdapter(activity);
        adapter.setBoardId(boardId);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.removeFooterLayout();
        // Without loaded settings the adapter is never given a today-posts count.
        if (settingModel != null) {
            adapter.setTodayPostsCount(settingModel.getTodayPostsCount());
        }
        return view;
    }

    @Override
    public void onRefreshs() {
        // A fresh task is needed on each refresh because an AsyncTask instance can execute only
        // once. A still-running earlier task is not cancelled here, and only the newest one is
        // kept in the field.
        boardChildTask = new BoardChildTask();
        boardChildTask.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (boardChildTask != null) {
            // cancel(true) interrupts the worker and keeps onPostExecute from running, so a late
            // result never reaches views that have already been torn down.
            boardChildTask.cancel(true);
        }

    }

    class BoardChildTask extends AsyncTask<Void, Void, List<BoardModel>> {

        @Override
        protected List<BoardModel> doInBackground(Void... params) {
            BoardServiceImpl boardService = new BoardServiceImpl(activity);
            return boardService.getBoardChildList(boardId);
        }

        @Override
        protected void onPostExecute(List<BoardModel> result) {
            super.onPostExecute(result);
            // The refresh indicator is stopped first, so it ends whether the result is data, an
            // error or empty.
            pullToRefreshListView.onRefreshComplete(true);
            if (result != null && result.size() > 0) {
                // An error comes back as an errorCode on the first model. For example, a list
                // whose first item has a non-empty code shows the converted message as a toast and
                // leaves the adapter's data unchanged.
                if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    Toast.makeText(activity,
                            MCForumErrorUtil.convertErrorCode(activity, result.get(0).getErrorCode()),
                            Toast.LENGTH_SHORT).show();
                } else {
                    adapter.setBoardChildList(result);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Both a null result and an empty list end up at this warning.
                warnMessageById("mc_forum_no_board");
            }
        }

    }
}
