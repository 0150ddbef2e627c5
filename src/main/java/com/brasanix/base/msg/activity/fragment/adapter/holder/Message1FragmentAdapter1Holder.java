/*
 * Keeps references to the views of a fixed message-list row: an icon, a title, a title count, a
 * layout and a count. Setters store the given views as they are, with no checks.
 */
package com.brasanix.base.msg.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of a fixed row ("@ me", comments) of the message list.
 */
public class Message1FragmentAdapter1Holder {

    private ImageView icon;
    private TextView title;
    private TextView titleCount;
    private LinearLayout layout;
    /**
     * A text view separate from titleCount, with its own getter and setter.
     */
    private TextView count;

    public ImageView getIcon() {
        return icon;
    }

    public void setIcon(ImageView icon) {
        this.icon = icon;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }

    public void setTitleCount(TextView titleCount) {
        this.titleCount = titleCount;
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }

    public TextView getCount() {
        return count;
    }

    public void setCount(TextView count) {
        this.count = count;
    }
}
