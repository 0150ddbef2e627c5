/*
 * Spins its image about its own centre, one linear turn a second, for as long as it is shown; the
 * three stopping methods differ only in the visibility they leave.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A spinning image that shows work in progress.
 */
public class MCProgressBar extends ImageView {

    public MCProgressBar(Context context) {
        super(context);
    }

    public MCProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Pivots at half the view's own width and height, so the image turns in place; each call
        // starts a fresh animation.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    /**
     * Stops the spin but leaves the bar visible.
     */
    public void stop() {
        clearAnimation();
    }

    public void hide() {
        clearAnimation();
        setVisibility(View.GONE);
    }

    /**
     * Stops and hides the bar but keeps its place.
     */
    public void invisible() {
        clearAnimation();
        setVisibility(View.INVISIBLE);
    }
}
