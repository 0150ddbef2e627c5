package com.brasanix.base.activity.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The outer pager of a screen whose pages hold a pager of their own: while scrolling is switched
 * off (a finger is on the inner pager) it leaves every touch to its pages.
 */
public class MCOutSideViewPager extends ViewPager {

    /**
     * Scrolling starts on. MCHeaderViewPager turns it off while a finger drags the inner pager,
     * and back on at up or cancel.
     */
    private boolean mScrollEnable = true;

    public MCOutSideViewPager(Context context) {
        super(context);
    }

    public MCOutSideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmScrollEnable(boolean mScrollEnable) {
        this.mScrollEnable = mScrollEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When off, super never sees the event, so the pager cannot start a drag partway through a
        // gesture.
        return mScrollEnable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here leaves the touch to the views below.
        return mScrollEnable && super.onTouchEvent(event);
    }
}
