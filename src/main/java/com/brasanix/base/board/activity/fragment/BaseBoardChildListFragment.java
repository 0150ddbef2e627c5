package com.brasanix.base.board.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;

/**
 * A board's child boards in a pull-to-refresh list; the list loads when the page opens and on
 * every pull. Subclasses set the adapter and load in onRefreshs.
 */
public abstract class BaseBoardChildListFragment extends BaseFragment {

    protected long boardId;

    protected PullToRefreshListView pullToRefreshListView;

    @Override
    protected void initData() {
        super.initData();
        if (args != null) {
            // A missing boardId reads as 0. Without args the field keeps its default of 0.
            boardId = args.getLong("boardId", 0);
        }
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(mcResource.getLayoutId("mc_forum_board_child_list_fragment"), null);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(mcResource
                .getViewId("mc_forum_lv"));
        return view;
    }

    @Override
    protected void initWidgetActions() {
        // The listener is set before onRefresh below, so the first load reaches onRefreshs.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshs();
            }
        });
        // The first load runs as soon as the page opens, through the same path as a pull, so the
        // refreshing header shows.
        pullToRefreshListView.onRefresh();
    }

    /** Loads the child boards. */
    public abstract void onRefreshs();
}
