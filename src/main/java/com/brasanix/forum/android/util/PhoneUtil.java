/*
 * Reads the screen's pixel width and height from the context's display metrics, and turns
 * dimensions into pixels by handing them to MCPhoneUtil.
 */
package com.brasanix.forum.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class PhoneUtil {

    public static int getDisplayWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * A size in the given unit (TypedValue.COMPLEX_UNIT_*) turned into whole pixels.
     */
    public static int getRawSize(Context context, int unit, float size) {
        // MCPhoneUtil casts the applyDimension result to int, so fractions are dropped: 1.5 px
        // becomes 1.
        return MCPhoneUtil.getRawSize(context, unit, size);
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
