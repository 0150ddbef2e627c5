/*
 * Builds one list that starts with the topic's users from the intent and then, once a background
 * load returns, gets the logged-in user's mention friends appended after a placeholder entry of id
 * -1. The adapter is built in initData around the same users list that the load later appends to,
 * so notifyDataSetChanged is enough to show the new rows. Each exit (item tap, back button, back
 * key) goes through returnFriend, which reports to the delegate's listener if one is set and then
 * finishes.
 */
package com.brasanix.base.activity;

import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brasanix.base.activity.adapter.MetionFriendAdapter;
import com.brasanix.base.activity.delegate.MentionFriendReturnDelegate;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a user to mention in a quick reply: the users of the topic (extra "postsUserList"), then
 * the user's friends from the server. The pick, or a user of id -1 when the screen is left, goes
 * back through MentionFriendReturnDelegate.
 */
public class MentionFriendActivity extends BaseFragmentActivity {

    private ListView friendList;

    private Button backBtn;

    private MetionFriendAdapter adapter;

    private List<UserInfoModel> users;

    @SuppressWarnings("unchecked")
    @Override
    protected void initData() {
        super.initData();
        // The list is changed in place and never replaced, so the adapter keeps seeing every later
        // append.
        users = new ArrayList<UserInfoModel>();
        List<UserInfoModel> postsUserList = (List<UserInfoModel>) getIntent()
                .getSerializableExtra("postsUserList");
        if (postsUserList != null) {
            users.addAll(postsUserList);
        }
        adapter = new MetionFriendAdapter(this, users);
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_mention_friend_activity"));
        friendList = (ListView) findViewById(resource.getViewId("mc_forum_mention_friend_list"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        friendList.setAdapter(adapter);
        // The load starts after the adapter is attached, so its appended results show without
        // rebinding.
        new FriendsAsyncTask().execute();
    }

    @Override
    protected void initWidgetActions() {
        friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries of id -1 are separators, so tapping one returns nothing and the screen
                // stays open.
                if (users.get(position).getUserId() > -1) {
                    returnFriend(users.get(position));
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                returnFriend(null);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed so the default back handling doesn't close the screen without
        // reporting; returnFriend finishes it instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnFriend(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void returnFriend(UserInfoModel friend) {
        // Null means nothing was picked; a fresh model with id -1 carries that to the listener.
        if (friend == null) {
            friend = new UserInfoModel();
            friend.setUserId(-1);
        }
        // With no listener registered, the pick is dropped but the screen still closes.
        if (MentionFriendReturnDelegate.getInstance().getOnLoginChannelListener() != null) {
            MentionFriendReturnDelegate.getInstance().getOnLoginChannelListener()
                    .changeMentionFriend(friend);
        }
        finish();
    }

    private class FriendsAsyncTask extends AsyncTask<Void, Void, List<UserInfoModel>> {

        @Override
        protected List<UserInfoModel> doInBackground(Void... params) {
            // Runs off the main thread and asks for the mention friends of the logged-in user's
            // id.
            return new MentionFriendServiceImpl(MentionFriendActivity.this)
                    .getForumMentionFriendByNet(new UserServiceImpl(MentionFriendActivity.this)
                            .getLoginUserId());
        }

        @Override
        protected void onPostExecute(List<UserInfoModel> result) {
            if (result.isEmpty()) {
                return;
            }
            // An error code on the first element means the answer is a failure rather than users,
            // so its text is shown and the list is left as it was.
            if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                warnMessageByStr(result.get(0).getErrorCode());
                return;
            }
            // The separator goes in only when topic users come first. For example, 3 topic users
            // and 5 friends make 9 rows with the separator at index 3, while with no topic users
            // the friends start at index 0.
            if (!users.isEmpty()) {
                UserInfoModel separator = new UserInfoModel();
                separator.setUserId(-1);
                users.add(separator);
            }
            users.addAll(result);
            adapter.notifyDataSetChanged();
        }
    }
}
