package com.brasanix.base.msg.activity;

import android.support.v4.app.Fragment;

import com.brasanix.base.msg.activity.fragment.CommentMessage1_2Fragment;

/**
 * Hosts the list of replies to the user's posts, like AtMessageFragmentActivity.
 */
public class CommentMessageFragmentActivity extends AtMessageFragmentActivity {

    /**
     * Only the fragment and the title differ; the layout, back button and arguments come from the
     * parent.
     */
    @Override
    protected Fragment createFragment() {
        return new CommentMessage1_2Fragment();
    }

    @Override
    protected String getTitleName() {
        return "mc_forum_comment";
    }
}
