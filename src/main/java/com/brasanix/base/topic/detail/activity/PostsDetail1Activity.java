/*
 * Post detail screen that runs the base initViews, sets TAG before building a PostsDetail1Adapter
 * from inherited fields so the adapter gets this tag, and attaches it to the pull-to-refresh list.
 */
package com.brasanix.base.topic.detail.activity;

import com.brasanix.base.topic.detail.activity.adapter.PostsDetail1Adapter;

/**
 * 帖子详情Activity
 *
 */
public class PostsDetail1Activity extends BasePostsDetailActivity {

    @Override
    protected void initViews() {
        super.initViews();
        
        TAG = "PostsDetail1Activity";
        adapter = new PostsDetail1Adapter(this, postsList, topicType, boardId, boardName,
                        thumbnailBaseUrl, thumbnailUrl, mHandler, inflater, asyncTaskLoaderImage, TAG);

        pullToRefreshExpandableListView.setAdapter(adapter);
    }


}
