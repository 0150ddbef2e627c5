/*
 * Hosts a fragment listing users related to one user. The intent gives the user id and a
 * friendType, which chooses the title (1 fans, 2 followed users, any other value recommended
 * users) and is passed to the fragment along with the id. initData creates the fragment and begins
 * a transaction that initWidgetActions commits, so initData must run first.
 */
package com.brasanix.base.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.fragment.UserFriendsFrament;

public class UserFriendsActivity extends BaseFragmentActivity implements
        MCConstant {

    private long userId;

    private Button backBtn;

    private int friendType;
    
    private TextView titleText;

    private FragmentManager fragmentManager;

    private FragmentTransaction fragmentTransaction;

    private UserFriendsFrament friendsFrament;

    private int fragmentId;

    @Override
    protected void initData() {
        userId = getIntent().getLongExtra("userId", 0);
        friendType = getIntent().getIntExtra("friendType", 0);

        fragmentManager = getSupportFragmentManager();
        // Begun here and committed at the end of initWidgetActions; it stays empty when the
        // container already holds a fragment.
        fragmentTransaction = fragmentManager.beginTransaction();
        friendsFrament = new UserFriendsFrament();
        friendsFrament.setUserId(userId);
        friendsFrament.setFriendType(friendType);
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_user_friends_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        titleText = (TextView) findViewById(resource.getViewId("mc_forum_title_text"));
        fragmentId = resource.getViewId("mc_forum_user_fragment");
    }

    @Override
    protected void initWidgetActions() {
        if (friendType == 1) {
            titleText.setText(resource
                    .getStringId("mc_forum_user_fan"));

            // Adding only when the container is empty avoids a second copy when the fragment
            // manager already holds one, such as one restored from saved state.
            if (fragmentManager.findFragmentById(fragmentId) == null) {
                fragmentTransaction.add(fragmentId, friendsFrament);
            }
        } else if (friendType == 2) {
            titleText.setText(resource
                    .getStringId("mc_forum_user_follow"));

            if (fragmentManager.findFragmentById(fragmentId) == null) {
                fragmentTransaction.add(fragmentId, friendsFrament);
            }
        }else if(friendType == 3){
            titleText.setText(resource
                    .getStringId("mc_forum_recommend_users"));
            if (fragmentManager.findFragmentById(fragmentId) == null) {
                fragmentTransaction.add(fragmentId, friendsFrament);
            }
        }else{
            // Type 3 and unknown values, including the default 0, share the recommended-users
            // title.
            titleText.setText(resource
                    .getStringId("mc_forum_recommend_users"));
            if (fragmentManager.findFragmentById(fragmentId) == null) {
                fragmentTransaction.add(fragmentId, friendsFrament);
            }
        }
        // Committed in every branch, even when nothing was added.
        fragmentTransaction.commit();

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }

        });
    }
}
