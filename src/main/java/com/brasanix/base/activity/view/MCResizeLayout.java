/*
 * Passes each size change of this layout to the listener, with the new and old sizes, after the
 * layout has handled it.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layout that tells its listener when its size changes, e.g. when the soft keyboard opens.
 */
public class MCResizeLayout extends LinearLayout {

    private OnResizeListener onResizeListener;

    public MCResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener onResizeListener) {
        this.onResizeListener = onResizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onResizeListener != null) {
            // On the first layout the old sizes are 0, so that call reports the initial size as
            // well.
            onResizeListener.OnResize(w, h, oldw, oldh);
        }
    }

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }
}
