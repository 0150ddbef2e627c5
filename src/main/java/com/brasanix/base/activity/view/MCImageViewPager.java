package com.brasanix.base.activity.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The image viewer's pager. A zoomed picture (MCPointImageView) keeps its drags while it can still
 * pan; a two-finger zoom never turns the page.
 */
public class MCImageViewPager extends ViewPager {

    public MCImageViewPager(Context context) {
        super(context);
    }

    public MCImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With more than one finger down the pager never intercepts, so the page gets the whole
        // pinch.
        if (event.getPointerCount() > 1) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // The pager loses track of a pointer that a zoom lifted; the touch is left to the page.
            return false;
        }
    }
}
