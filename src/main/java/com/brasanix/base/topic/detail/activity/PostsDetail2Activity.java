/*
 * Post detail screen whose initViews runs the base setup, sets TAG, then builds a
 * PostsDetail2Adapter from inherited fields and attaches it to the pull-to-refresh expandable
 * list.
 */
package com.brasanix.base.topic.detail.activity;

import com.brasanix.base.topic.detail.activity.adapter.PostsDetail2Adapter;

/**
 * 帖子详情Activity
 * 
 */
public class PostsDetail2Activity extends BasePostsDetailActivity {

	@Override
	protected void initViews() {
		super.initViews();

		TAG = "PostsDetail2Activity";
		adapter = new PostsDetail2Adapter(this, postsList, topicType, boardId,
				boardName, thumbnailBaseUrl, thumbnailUrl, mHandler, inflater,
				asyncTaskLoaderImage, TAG);

		pullToRefreshExpandableListView.setAdapter(adapter);
	}

}
