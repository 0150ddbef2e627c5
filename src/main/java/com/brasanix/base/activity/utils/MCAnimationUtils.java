package com.brasanix.base.activity.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Small animations that tell the user something.
 */
public class MCAnimationUtils {

    /**
     * Shakes the view sideways to say no; the listener, if any, hears the animation.
     */
    public static void shakeView(View view, Animation.AnimationListener listener) {
        // CycleInterpolator(4) swings the view between 10 px right and 10 px left four times
        // within the 500 ms.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(4));
        if (listener != null) {
            shake.setAnimationListener(listener);
        }
        view.startAnimation(shake);
    }
}
