package com.brasanix.base.activity.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Makes small views easier to hit by widening their touch area within their parent.
 */
public class MCTouchUtil {

    /**
     * Widens the view's touch area by the given pixels on each side, once it is laid out.
     */
    public static void createTouchDelegate(final View view, final int left, final int top,
            final int right, final int bottom) {
        final View parent = (View) view.getParent();
        // A view without a parent is left unchanged.
        if (parent == null) {
            return;
        }
        // This is posted so the hit rect is read after layout; before it the rect would be empty.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                // The hit rect is in the parent's coordinates, which is what TouchDelegate
                // expects.
                view.getHitRect(rect);
                rect.left -= left;
                rect.top -= top;
                rect.right += right;
                rect.bottom += bottom;
                // A parent holds one delegate, so widening a second child of the same parent
                // replaces the first.
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    /**
     * Widens the view's touch area by the same pixels on every side.
     */
    public static void createTouchDelegate(View view, int size) {
        createTouchDelegate(view, size, size, size, size);
    }
}
