package com.brasanix.forum.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the lists show them.
 */
public class DateUtil {

    /** The time in milliseconds as "yyyy-MM-dd HH:mm". */
    public static String getFormatTime(long time) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. The device's
        // default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** Now, in milliseconds. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
