/*
 * Shows a board's child boards in the graphical style, as a pull-to-refresh list whose data is a
 * list of BoardItemModel lists. The adapter is built in initViews over the list created in
 * initData. Each onRefreshs call starts a BoardChildTask that fetches the nested lists in the
 * background. On success it hands them to the adapter; otherwise it shows the error code or a
 * no-board warning. onDestroyView cancels the most recently started task.
 */
package com.brasanix.base.board.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brasanix.base.board.activity.fragment.adapter.BoardChildList2FragmentAdapter;
import com.brasanix.forum.android.model.BoardItemModel;
import com.brasanix.forum.android.service.impl.BoardServiceImpl;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 图形界面 子版块 fragment
 * @Title: BoardChildList2Fragment
 *
 *
 */
public class BoardChildList2Fragment extends BaseBoardChildListFragment {
    private BoardChildList2FragmentAdapter adapter;
    private BoardChildTask boardChildTask;
    private List<List<BoardItemModel>> list;

    @Override
    protected void initData() {
        super.initData();
        // The list is created here so that the adapter has a non-null list when it is constructed.
        list = new ArrayList<List<BoardItemModel>>();

    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is kept so that this background is set on the same view that is returned.
        view = super.initViews(inflater, container, savedInstanceState);
        view.setBackgroundResource(mcResource.getDrawableId("mc_forum_bg1"));
        adapter = new BoardChildList2FragmentAdapter(activity, mHandler, asyncTaskLoaderImage, list);
        // Adds 8dp of horizontal padding on each side, converted to raw pixels for this device,
        // with zero top and bottom padding.
        pullToRefreshListView.setPadding(MCPhoneUtil.getRawSize(activity, TypedValue.COMPLEX_UNIT_DIP, 8), 0,
                MCPhoneUtil.getRawSize(activity, TypedValue.COMPLEX_UNIT_DIP, 8), 0);
        pullToRefreshListView.setAdapter(adapter);
        adapter.setBoardId(boardId);
        pullToRefreshListView.removeFooterLayout();
        if (settingModel != null) {
            adapter.setTodayPostsCount(settingModel.getTodayPostsCount());
        }
        return view;
    }

    @Override
    public void onRefreshs() {
        // A new task is created on each call, because an AsyncTask can execute only once.
        boardChildTask = new BoardChildTask();
        boardChildTask.execute();

    }

    class BoardChildTask extends AsyncTask<Void, Void, List<List<BoardItemModel>>> {
        @Override
        protected List<List<BoardItemModel>> doInBackground(Void... params) {
            BoardServiceImpl boardService = new BoardServiceImpl(activity);
            return boardService.getBoardChildList2(boardId);
        }

        @Override
        protected void onPostExecute(List<List<BoardItemModel>> result) {
            pullToRefreshListView.onRefreshComplete(true);
            if (result != null && !result.isEmpty()) {
                // Each check guards the next get call. A null or empty first list, or a null first
                // item, is therefore treated as data rather than as an error.
                if (result.get(0) != null && result.get(0).size() > 0 && result.get(0).get(0) != null && !StringUtil.isEmpty(result.get(0).get(0).getErrorCode())) {
                    // The raw error code is shown here, without being converted to a message.
                    Toast.makeText(activity, result.get(0).get(0).getErrorCode(), Toast.LENGTH_SHORT).show();
                } else {
                    // The field and the adapter are both pointed at the fetched result.
                    list = result;
                    adapter.setList(result);
                    adapter.notifyDataSetChanged();
                }
            } else {
                warnMessageById("mc_forum_no_board");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (boardChildTask != null) {
            // Cancelling keeps onPostExecute from running, so it never touches the list view after
            // the view has been destroyed.
            boardChildTask.cancel(true);
        }

    }

}
