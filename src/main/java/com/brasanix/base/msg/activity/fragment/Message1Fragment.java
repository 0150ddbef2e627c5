/*
 * Shows the user's message sessions in a pull-to-refresh list. A background task loads them and
 * replaces the adapter's list on success. A refresh starts when the view is created, on each pull,
 * and when the message controller reports a chat count or asks for a refresh; at and reply counts
 * only redraw the rows. The listener registered with the shared MessageControllerHelper instance
 * is removed in onDestroyView, and any running task is cancelled there. Subclasses change the rows
 * by overriding createAdapter.
 */
package com.brasanix.base.msg.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.msg.activity.fragment.adapter.BaseMessageFragmentAdapter;
import com.brasanix.base.msg.activity.fragment.adapter.Message1FragmentAdapter;
import com.brasanix.forum.android.model.HeartMsgUserModel;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list: the "@ me" and comment rows and the user's conversations, with their unread
 * counts. It follows the heart beat through MessageControllerHelper while its view lives.
 */
public class Message1Fragment extends BaseFragment {

    private HeartMsgService heartMsgService;

    private PullToRefreshListView mPullRefreshListView;

    private BaseMessageFragmentAdapter adapter;

    /**
     * The latest refresh task. onRefreshs replaces it after cancelling the old one, and a
     * cancelled AsyncTask skips onPostExecute, so only the newest result reaches the list.
     */
    private RefreshTask refreshTask;

    @Override
    protected void initData() {
        super.initData();
        heartMsgService = new HeartMsgServiceImpl(activity);
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(mcResource.getLayoutId("mc_forum_message_fragment"), null);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(mcResource.getViewId("mc_forum_lv"));
        // Starts with an empty list, so the list view has an adapter before the first load
        // returns.
        adapter = createAdapter(new ArrayList<HeartMsgUserModel>());
        mPullRefreshListView.setAdapter(adapter);
        mPullRefreshListView.onRefresh(true);
        onRefreshs();
        return view;
    }

    /**
     * Hook for list styles; Message2Fragment returns its own adapter, built from the same list,
     * handler, image loader and module.
     */
    protected BaseMessageFragmentAdapter createAdapter(List<HeartMsgUserModel> userMsgList) {
        return new Message1FragmentAdapter(activity, userMsgList, mHandler, asyncTaskLoaderImage, moduleModel);
    }

    @Override
    protected void initWidgetActions() {
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                onRefreshs();
            }
        });

        // The heart beat calls from its own thread, so the list is changed on the main thread.
        MessageControllerHelper.getInstance().setMessageControllerMsgListListener(
                new MessageControllerHelper.MessageControllerMsgListListener() {

                    @Override
                    public void updateAtNum(int number) {
                        // A count change needs no new data, only a redraw, and notifyList moves
                        // that redraw onto the handler's thread.
                        notifyList();
                    }

                    @Override
                    public void updateReplyNum(int number) {
                        notifyList();
                    }

                    @Override
                    public void updateChatNum(long fromUserId, int number) {
                        // a new conversation may have begun, so the list is asked again
                        onRefreshMessage();
                    }

                    @Override
                    public void onRefreshMessage() {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                onRefreshs();
                            }
                        });
                    }
                });
    }

    /**
     * Posts the redraw through mHandler, so it runs on that handler's thread whichever thread
     * calls notifyList.
     */
    private void notifyList() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A task still pending or running is cancelled before the new one starts; a finished task is
     * simply replaced.
     */
    public void onRefreshs() {
        if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
            refreshTask.cancel(true);
        }
        refreshTask = new RefreshTask();
        refreshTask.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared listener so the heart beat stops calling into a fragment whose list
        // view is gone.
        MessageControllerHelper.getInstance().setMessageControllerMsgListListener(null);
        // A cancelled task skips onPostExecute, so a late result never touches the destroyed list
        // view.
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
    }

    private class RefreshTask extends AsyncTask<Void, Void, List<HeartMsgUserModel>> {

        @Override
        protected List<HeartMsgUserModel> doInBackground(Void... params) {
            // Always asks for page 1 with pageSize entries; there is no further paging, which is
            // why the footer is set to finished on every result.
            return heartMsgService.getMsgSessionList(1, pageSize);
        }

        @Override
        protected void onPostExecute(List<HeartMsgUserModel> result) {
            // Both the pull indicator and the footer are reset before the result is checked, so
            // they stop on failure too.
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_LOAD_FINISH);
            // On failure the first item carries the message, and the list keeps what it shows.
            if (!result.isEmpty() && !StringUtil.isEmpty(result.get(0).getErrorCode())) {
                warnMessageByStr(result.get(0).getErrorCode());
                return;
            }
            // The whole list is replaced, not appended to, to match the single first-page request.
            adapter.setUserMsgList(result);
            adapter.notifyDataSetChanged();
        }
    }
}
