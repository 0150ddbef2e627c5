package com.brasanix.base.activity.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns a time in milliseconds into the text lists show: how long ago it was while that is under
 * three days, else the date in the given pattern.
 */
public class MCDateUtil {

    /**
     * These are 60000, 3600000 and 86400000 ms. The L keeps the products in long.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String convertTime(Context context, long time, MCResource resource) {
        return convertTime(context, time, resource, "yyyy-MM-dd HH:mm");
    }

    /**
     * A time in the future (a clock ahead of this one) counts as just now.
     */
    public static String convertTime(Context context, long time, MCResource resource,
            String pattern) {
        // A future time gives a negative difference, which falls below MINUTE.
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return resource.getString("mc_forum_time_just_now");
        } else if (diff < HOUR) {
            // Counts are floored: 119 s shows as 1 minute, and 47 h as 1 day. The strings need a
            // %d for the long.
            return String.format(resource.getString("mc_forum_time_minutes_before"), diff / MINUTE);
        } else if (diff < DAY) {
            return String.format(resource.getString("mc_forum_time_hours_before"), diff / HOUR);
        } else if (diff < 3 * DAY) {
            return String.format(resource.getString("mc_forum_day_before"), diff / DAY);
        }
        // The date is formatted in the device's default time zone. A new formatter is made per
        // call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
