package com.brasanix.base.activity.adapter.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A category row of the board chooser: its name and the two columns of its boards.
 */
public class PublishBoardListAdapterHolder {

    private TextView titleText;

    /**
     * These are the two columns of the category's boards. Which board goes into box1 or box2 is
     * decided by the code that fills the holder.
     */
    private LinearLayout box1;

    private LinearLayout box2;

    public TextView getTitleText() {
        return titleText;
    }

    public void setTitleText(TextView titleText) {
        this.titleText = titleText;
    }

    public LinearLayout getBox1() {
        return box1;
    }

    public void setBox1(LinearLayout box1) {
        this.box1 = box1;
    }

    public LinearLayout getBox2() {
        return box2;
    }

    public void setBox2(LinearLayout box2) {
        this.box2 = box2;
    }
}
