package com.brasanix.base.activity.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fills the {0}, {1} … marks of a string resource, and names times and files for showing.
 */
public class MCStringBundleUtil {

    public static String resolveString(int stringId, String arg, Context context) {
        return resolveString(stringId, new String[] { arg }, context);
    }

    public static String resolveString(int stringId, String[] args, Context context) {
        String str = context.getResources().getString(stringId);
        for (int i = 0; i < args.length; i++) {
            // Each {i} is replaced everywhere, and a null becomes "". Arguments go in order, so
            // "v{0} of {1}" with "2" and "3" gives "v2 of 3". A {1} inside the first argument is
            // replaced too.
            str = str.replace("{" + i + "}", args[i] == null ? "" : args[i]);
        }
        return str;
    }

    /**
     * A time in milliseconds as yyyy-MM-dd HH:mm.
     */
    public static String timeToString(Context context, long time) {
        // The time is formatted in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /**
     * The last part of a url or path, without its query, as a file name.
     */
    public static String getPathName(String url) {
        if (url == null) {
            return "";
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
