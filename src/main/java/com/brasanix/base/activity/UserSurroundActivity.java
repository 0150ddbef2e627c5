/*
 * Chooses one of two modes from the surround_type extra, defaulting to users. In topic mode the
 * screen only hosts a topic list fragment. In user mode it drives a pull-to-refresh list: a pull
 * resets to page 1, asks LocationUtil for a fresh fix and loads page 1 around it, while reaching
 * the bottom loads the next page around the last fix. listView stays null in topic mode, and
 * initWidgetActions uses that to stop after wiring the back button.
 */
package com.brasanix.base.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.brasanix.base.activity.adapter.FriendAdapter;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.topic.list.activity.fragment.GlobalTopicFragment;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.LocationUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * What is near the user: the topics (surround_type 1, the nearby topic list) or the users
 * (surround_type 2, or none, as the login opens it), nearest first.
 */
public class UserSurroundActivity extends BaseFragmentActivity {

    private int surroundType;

    private Button backBtn;

    private PullToRefreshListView listView;

    private FriendAdapter adapter;

    private List<UserInfoModel> userList = new ArrayList<UserInfoModel>();

    private UserService userService;

    private BDLocation location;

    private int page = 1;

    private int pageSize = 20;

    @Override
    protected void initData() {
        super.initData();
        surroundType = getIntent().getIntExtra(SURROUND_TYPE, SURROUND_USER);
        userService = new UserServiceImpl(this);
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_user_surround_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        TextView titleText = (TextView) findViewById(resource.getViewId("mc_forum_title_text"));
        if (surroundType == SURROUND_TOPIC) {
            titleText.setText(resource.getString("mc_forum_surround_topic"));
            int boxId = resource.getViewId("mc_forum_surround_fragment_box");
            // The fragment is added only when the box is empty, because after a recreate the
            // fragment manager restores it and a second add would stack another list.
            if (getSupportFragmentManager().findFragmentById(boxId) == null) {
                // topic type 4 is the nearby topic list
                Bundle args = new Bundle();
                args.putInt("topicType", 4);
                args.putInt("displayStyle", 1);
                GlobalTopicFragment fragment = new GlobalTopicFragment();
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(boxId, fragment).commit();
            }
        } else {
            titleText.setText(resource.getString("mc_forum_surround_user"));
            listView = (PullToRefreshListView) findViewById(resource.getViewId("mc_forum_lv"));
            listView.setVisibility(View.VISIBLE);
            // The adapter wraps userList, which the tasks clear and fill in place.
            adapter = new FriendAdapter(this, userList, mHandler, asyncTaskLoaderImage,
                    FLAG_SURROUND_USER_STATUS, null);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (listView == null) {
            return;
        }
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                // Resetting to 1 makes the answer replace the list, and the bottom loads count on
                // from here.
                page = 1;
                // each refresh asks where the user now is
                LocationUtil.getInstance(UserSurroundActivity.this).requestLocation(
                        new LocationUtil.LocationDelegate() {
                            public void onReceiveLocation(BDLocation fix) {
                                location = fix;
                                // The task starts inside the location callback so that it uses the
                                // new fix.
                                new SurroundUserTask().execute(page);
                            }
                        });
            }
        });
        listView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
            public void onRefresh() {
                // The next page uses the last fix. For example, after pages 1 and 2 this asks for
                // page 3 of 20; with no fix yet the task returns null and the location warning is
                // shown.
                page++;
                new SurroundUserTask().execute(page);
            }
        });
        // Starts the first load as if the user had pulled, so it also gets a fresh fix.
        listView.onRefresh();
    }

    /**
     * Loads a page of the users near the last fix; the first page replaces the list.
     */
    private class SurroundUserTask extends AsyncTask<Integer, Void, List<UserInfoModel>> {

        /**
         * Kept per task so onPostExecute knows which page answered, even if page has moved on
         * since.
         */
        private int loadPage;

        @Override
        protected List<UserInfoModel> doInBackground(Integer... params) {
            loadPage = params[0];
            // With no fix there is nothing to query; onPostExecute treats null as a location
            // failure.
            if (location == null) {
                return null;
            }
            // Longitude goes first and latitude second, in that argument order.
            return userService.getSurroundUserList(location.getLongitude(),
                    location.getLatitude(), 0, loadPage, pageSize);
        }

        @Override
        protected void onPostExecute(List<UserInfoModel> result) {
            // Only a first-page load ends the pull-down spinner.
            if (loadPage == 1) {
                listView.onRefreshComplete();
            }
            if (result == null) {
                warnMessageByStr(resource.getString("mc_forum_location_fail"));
                listView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_LOAD_FINISH);
                return;
            }
            // An error code on the first element marks a failed answer rather than users, and the
            // list is left unchanged.
            if (!result.isEmpty() && !StringUtil.isEmpty(result.get(0).getErrorCode())) {
                warnMessageByStr(result.get(0).getErrorCode());
                listView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_LOAD_FINISH);
                return;
            }
            // Page 1 replaces the list, while later pages are appended after it.
            if (loadPage == 1) {
                userList.clear();
            }
            userList.addAll(result);
            adapter.notifyDataSetChanged();
            // A short page ends the paging. For example, 13 users is fewer than 20 so it finishes,
            // while exactly 20 keeps "load more" on, even if the next page turns out empty.
            listView.onBottomRefreshComplete(result.size() < pageSize
                    ? PullToRefreshListView.BOTTOM_LOAD_FINISH : PullToRefreshListView.BOTTOM_LOAD_MORE);
        }
    }
}
