/*
 * Keeps references to the four views of a chat row: an icon, the box around it, and the content
 * and time texts. Each setter stores a view and the matching getter returns it. Unlike
 * BaseMsgChatRoom1FragmentAdapter1Holder, it has no send status or loading views.
 */
package com.brasanix.base.msg.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of a row of the chat partner's message.
 */
public class BaseMsgChatRoom1FragmentAdapter2Holder {

    private ImageView userIcon;
    private LinearLayout userIconBox;
    private TextView content;
    private TextView chatTime;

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
}
