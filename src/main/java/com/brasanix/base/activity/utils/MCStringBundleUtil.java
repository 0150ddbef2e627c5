package com.brasanix.base.activity.utils;

import android.content.Context;

import com.brasanix.forum.android.util.ImageLoaderUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fills the app's strings: "{0}" in a string resource stands for the value given.
 */
public class MCStringBundleUtil {

    public static String resolveString(int stringId, String arg, Context context) {
        return context.getString(stringId).replace("{0}", arg);
    }

    /** A time in milliseconds as the date and minute it names. */
    public static String timeToString(Context context, long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /** The file name an url is saved under (ImageLoaderUtil.getPathName). */
    public static String getPathName(String url) {
        return ImageLoaderUtil.getPathName(url);
    }
}
