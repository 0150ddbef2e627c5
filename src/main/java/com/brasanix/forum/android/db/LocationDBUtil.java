/*
 * Reads the kept location of a user from the "location" table of forum.db. It opens that table
 * through its own DBOpenHelper with the same name and version as ForumCacheDBUtil. One instance is
 * created lazily and reused, and getLocationInfo is synchronized on it.
 */
package com.brasanix.forum.android.db;

import android.content.Context;
import android.database.Cursor;

import com.brasanix.forum.android.model.LocationModel;

/**
 * The users' last locations, one row per user id in the location table of DBOpenHelper.
 */
public class LocationDBUtil {

    private static LocationDBUtil instance;

    private DBOpenHelper dbOpenHelper;

    /**
     * Keeps only the application context, so the long-lived singleton never pins an activity.
     */
    private LocationDBUtil(Context context) {
        dbOpenHelper = new DBOpenHelper(context.getApplicationContext(), ForumCacheDBUtil.DATABASE,
                ForumCacheDBUtil.VERSION);
    }

    /**
     * Only the first caller's context builds the instance; contexts passed later are ignored.
     */
    public static synchronized LocationDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LocationDBUtil(context);
        }
        return instance;
    }

    /**
     * The location kept for the user, or null when none is kept.
     */
    public synchronized LocationModel getLocationInfo(long userId) {
        Cursor cursor = null;
        try {
            // The projection's order fixes the indexes read below: 0 is latitude, 1 is longitude
            // and 2 is addrStr.
            cursor = dbOpenHelper.getReadableDatabase().query("location",
                    new String[] {"latitude", "longitude", "addrStr"}, "id = ?",
                    new String[] {userId + ""}, null, null, null);
            // Returns null when no row matches; if several rows share the id, only the first is
            // read.
            if (!cursor.moveToFirst()) {
                return null;
            }
            LocationModel model = new LocationModel();
            model.setLatitude(cursor.getDouble(0));
            model.setLongitude(cursor.getDouble(1));
            model.setAddrStr(cursor.getString(2));
            return model;
        } finally {
            // The cursor is closed on every path; an exception from the query still propagates to
            // the caller.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
