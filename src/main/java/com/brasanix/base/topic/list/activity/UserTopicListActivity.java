/*
 * Hosts a UserTopicListFragment: it reads the topic kind and user id from the launching intent,
 * adds the module looked up with type 2, and passes all of them to the fragment as arguments in
 * one fragment transaction.
 */
package com.brasanix.base.topic.list.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.topic.list.activity.fragment.UserTopicListFragment;

public class UserTopicListActivity extends BaseFragmentActivity {
	private int userTopicType = 0;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private int fragmentId;
	private long userId;

	@Override
	protected void initData() {
		super.initData();
		// moduleModel may be null; initViews checks it before reading its list style.
		moduleModel = ForumApplication.getInstance().getModuleByType(2);
		fragmentManager = getSupportFragmentManager();
		// The transaction is opened here but only filled and committed in initViews, so initData
		// has to run first or the add would hit a null transaction.
		fragmentTransaction = fragmentManager.beginTransaction();
		// The intent key "replyTopic" is passed on to the fragment under "user_topic"; a missing
		// extra gives 0, as does a missing user id.
		userTopicType = getIntent().getIntExtra("replyTopic", 0);
		userId = getIntent().getLongExtra("userId", 0);
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_user_topic_fragment_activity"));
		fragmentId = resource.getViewId("mc_forum_user_generic_fragment");
		Bundle bundle = new Bundle();
		bundle.putInt("user_topic", userTopicType);
		bundle.putLong("userId", userId);
		bundle.putSerializable("moduleModel", moduleModel);
		// displayStyle is only put when a module exists, so without one the fragment finds no such
		// key.
		if (moduleModel != null)
			bundle.putInt("displayStyle", moduleModel.getListStyle());

		UserTopicListFragment userTopicListFragment = new UserTopicListFragment();
		userTopicListFragment.setArguments(bundle);
		fragmentTransaction.add(fragmentId, userTopicListFragment);
		fragmentTransaction.commit();
	}

	protected void initWidgetActions() {
	}

}
