/*
 * Stores six view references for one row, each behind a plain getter and setter pair, with no
 * lookup or logic of its own. Whoever inflates the row must call every setter with that row's
 * views before the holder is read; a reference that was never set reads back as null.
 */
package com.brasanix.base.topic.detail.activity.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class BaseReplyGroupHolder {

    private ImageView replyUserImg;
    private TextView replyUserText;
    private TextView roleText;
    private TextView levelText;
    private TextView replyContentText;
    private TextView replyLabText;

    /**
     * Returns the stored reference unchanged, or null before setReplyUserImg has been called.
     */
    public ImageView getReplyUserImg() {
        return replyUserImg;
    }

    public void setReplyUserImg(ImageView replyUserImg) {
        this.replyUserImg = replyUserImg;
    }

    public TextView getReplyUserText() {
        return replyUserText;
    }

    public void setReplyUserText(TextView replyUserText) {
        this.replyUserText = replyUserText;
    }

    public TextView getRoleText() {
        return roleText;
    }

    public void setRoleText(TextView roleText) {
        this.roleText = roleText;
    }

    public TextView getLevelText() {
        return levelText;
    }

    public void setLevelText(TextView levelText) {
        this.levelText = levelText;
    }

    public TextView getReplyContentText() {
        return replyContentText;
    }

    public void setReplyContentText(TextView replyContentText) {
        this.replyContentText = replyContentText;
    }

    public TextView getReplyLabText() {
        return replyLabText;
    }

    public void setReplyLabText(TextView replyLabText) {
        this.replyLabText = replyLabText;
    }
}
