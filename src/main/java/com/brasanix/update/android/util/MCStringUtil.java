package com.brasanix.update.android.util;

import android.content.Context;

public class MCStringUtil {

    /**
     * The string resource with its "{0}" replaced by arg.
     */
    public static String resolveString(int stringId, String arg, Context context) {
        // Every "{0}" is replaced: "Version {0}" with "2.1" gives "Version 2.1". A null arg
        // throws.
        return context.getResources().getString(stringId).replace("{0}", arg);
    }
}
