/*
 * Keeps references to the views of a chat row: an icon and its box, the content and time texts,
 * and two send-state views. Setters store the views and getters return them unchanged, with no
 * checks.
 */
package com.brasanix.base.msg.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.view.MCProgressBar;

/**
 * The views of a row of the current user's message.
 */
public class BaseMsgChatRoom1FragmentAdapter1Holder {

    private ImageView userIcon;
    private LinearLayout userIconBox;
    private TextView content;
    private TextView chatTime;
    /**
     * The send status text and the loading bar exist only in this holder;
     * BaseMsgChatRoom1FragmentAdapter2Holder has neither.
     */
    private TextView sendStatus;
    /**
     * Typed as the project's MCProgressBar, so the getter hands callers that class directly, with
     * no cast.
     */
    private MCProgressBar sendLoading;

    public ImageView getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(ImageView userIcon) {
        this.userIcon = userIcon;
    }

    public LinearLayout getUserIconBox() {
        return userIconBox;
    }

    public void setUserIconBox(LinearLayout userIconBox) {
        this.userIconBox = userIconBox;
    }

    public TextView getContent() {
        return content;
    }

    public void setContent(TextView content) {
        this.content = content;
    }

    public TextView getChatTime() {
        return chatTime;
    }

    public void setChatTime(TextView chatTime) {
        this.chatTime = chatTime;
    }

    public TextView getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(TextView sendStatus) {
        this.sendStatus = sendStatus;
    }

    public MCProgressBar getSendLoading() {
        return sendLoading;
    }

    public void setSendLoading(MCProgressBar sendLoading) {
        this.sendLoading = sendLoading;
    }
}
