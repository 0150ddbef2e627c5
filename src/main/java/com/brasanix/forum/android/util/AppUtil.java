/*
 * Answers the app's package name and the label the system shows for it.
 */
package com.brasanix.forum.android.util;

import android.content.Context;

public class AppUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
