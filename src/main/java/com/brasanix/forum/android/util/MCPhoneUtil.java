package com.brasanix.forum.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.TypedValue;

public class MCPhoneUtil {

    /**
     * An eighth of the memory class the system gives this app, in bytes.
     */
    public static int getCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes: 64 gives 64*1024*1024/8 = 8388608 bytes.
        return am.getMemoryClass() * 1024 * 1024 / 8;
    }

    /**
     * A size in the given unit (TypedValue.COMPLEX_UNIT_*) turned into whole pixels.
     */
    public static int getRawSize(Context context, int unit, float size) {
        // The cast truncates: 1.5 dp at density 1.5 is 2.25 px, giving 2.
        return (int) TypedValue.applyDimension(unit, size,
                context.getResources().getDisplayMetrics());
    }

    public static int getDisplayWidth(Context context) {
        return PhoneUtil.getDisplayWidth(context);
    }

    /** The height of the activity's display in pixels. */
    public static int getDisplayHeight(Activity activity) {
        // Taken from the activity's resources, so its current configuration and orientation apply.
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
