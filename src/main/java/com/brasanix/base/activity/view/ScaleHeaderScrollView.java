/*
 * Tracks one pull at a time, where a startY of -1 means no pull is under way. The first move at
 * the top records the start point and the header's height at that moment, and later moves at the
 * top set the header's layout height. A release or cancel restores the recorded height and ends
 * the pull.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A scroll view whose header picture stretches when the view is pulled down at its top, up to half
 * as tall again, and springs back when let go.
 */
public class ScaleHeaderScrollView extends ScrollView {

    private static final float MAX_STRETCH = 1.5f;

    private ImageView headerImage;
    private int headerHeight;
    private float startY = -1;

    public ScaleHeaderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scaleHeaderImage(ImageView headerImage) {
        this.headerImage = headerImage;
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (headerImage != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (getScrollY() == 0) {
                        // The height is read only at the start of a pull, so heights set during
                        // the pull are never taken as the base.
                        if (startY < 0) {
                            startY = event.getY();
                            headerHeight = headerImage.getHeight();
                        }
                        // Takes half the finger's travel: a 200 px pull on a 400 px header makes
                        // it 500 px tall, and any pull is capped at 600.
                        float pull = (event.getY() - startY) / 2;
                        if (pull > 0 && headerHeight > 0) {
                            setHeaderHeight((int) Math.min(headerHeight + pull, headerHeight * MAX_STRETCH));
                            // Consuming the move keeps the scroll view from handling it while the
                            // header stretches.
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (startY >= 0 && headerHeight > 0) {
                        // Restores the height in one step, with no animation.
                        setHeaderHeight(headerHeight);
                    }
                    startY = -1;
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerImage.getLayoutParams();
        lp.height = height;
        headerImage.setLayoutParams(lp);
    }
}
