/*
 * Keeps references to the views of a conversation row: an icon, a name, a count, a time and an
 * outer RelativeLayout. Each setter stores its view as given.
 */
package com.brasanix.base.msg.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of a conversation row of the message list.
 */
public class Message1FragmentAdapter2Holder {

    private ImageView icon;
    private TextView name;
    private TextView count;
    private TextView time;
    /**
     * A RelativeLayout here, while the fixed-row holder keeps a LinearLayout, so the two holders'
     * layouts are different types.
     */
    private RelativeLayout layout;

    public ImageView getIcon() {
        return icon;
    }

    public void setIcon(ImageView icon) {
        this.icon = icon;
    }

    public TextView getName() {
        return name;
    }

    public void setName(TextView name) {
        this.name = name;
    }

    public TextView getCount() {
        return count;
    }

    public void setCount(TextView count) {
        this.count = count;
    }

    public TextView getTime() {
        return time;
    }

    public void setTime(TextView time) {
        this.time = time;
    }

    public void setLayout(RelativeLayout layout) {
        this.layout = layout;
    }
}
