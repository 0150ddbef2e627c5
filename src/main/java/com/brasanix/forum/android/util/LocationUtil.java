package com.brasanix.forum.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.brasanix.forum.android.db.DBOpenHelper;
import com.brasanix.forum.android.db.ForumCacheDBUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;

/**
 * Asks the device's locator for the user's place; the last fix is kept in the location table under
 * the logged-in user's id (where LocationDBUtil reads it) so that lists near the user can use it
 * before a new fix arrives.
 */
public class LocationUtil {

    /** Told of the fix a request brings, null when the device has none. */
    public interface LocationDelegate {
        void onReceiveLocation(BDLocation location);
    }

    private static LocationUtil instance;

    private LocationClient locationClient;

    private DBOpenHelper dbOpenHelper;

    private BDLocation cacheLocation;

    private Context context;

    /**
     * Only the application context is held, so the singleton keeps no activity alive.
     */
    private LocationUtil(Context context) {
        this.context = context.getApplicationContext();
        locationClient = new LocationClient(context.getApplicationContext());
        dbOpenHelper = new DBOpenHelper(context.getApplicationContext(), ForumCacheDBUtil.DATABASE,
                ForumCacheDBUtil.VERSION);
    }

    /**
     * The first caller's context builds the one instance. Later contexts are ignored.
     */
    public static synchronized LocationUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtil(context);
        }
        return instance;
    }

    public LocationClient getLocationClient() {
        return locationClient;
    }

    /** Asks for one fix; a fix is kept before the delegate hears of it. */
    public void requestLocation(final LocationDelegate delegate) {
        // Each request gets its own listener. It removes itself on the first fix, so each delegate
        // is answered once.
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                locationClient.unRegisterLocationListener(this);
                if (location != null) {
                    // The fix is saved before the delegate runs, so getCacheLocation called from
                    // the delegate already sees it.
                    saveLocation(location);
                }
                delegate.onReceiveLocation(location);
            }
        });
        // The client is started on the first request and keeps running until stopLocation.
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
        locationClient.requestLocation();
    }

    public void stopLocation() {
        locationClient.stop();
    }

    /** The last fix, or null when there has never been one. */
    public synchronized BDLocation getCacheLocation() {
        // Once a fix is held in memory, it is answered without reading the table again.
        if (cacheLocation == null) {
            Cursor cursor = dbOpenHelper.getReadableDatabase().query("location",
                    new String[] {"latitude", "longitude", "addrStr", "cityName"}, "id = ?",
                    new String[] {"" + SharedPreferencesDB.getInstance(context).getUserId()}, null, null, null);
            try {
                // When there is no row, the field stays null, so the next call queries again.
                if (cursor.moveToFirst()) {
                    cacheLocation = new BDLocation();
                    cacheLocation.setLatitude(cursor.getDouble(0));
                    cacheLocation.setLongitude(cursor.getDouble(1));
                    cacheLocation.setAddrStr(cursor.getString(2));
                    cacheLocation.setCity(cursor.getString(3));
                }
            } finally {
                cursor.close();
            }
        }
        return cacheLocation;
    }

    private synchronized void saveLocation(BDLocation location) {
        // The memory copy is set before the write, so readers see the fix even if the write does
        // not land.
        cacheLocation = location;
        ContentValues values = new ContentValues();
        values.put("id", SharedPreferencesDB.getInstance(context).getUserId());
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("addrStr", location.getAddrStr());
        values.put("cityName", location.getCity());
        // replace inserts the row, or swaps it for one whose unique key clashes.
        dbOpenHelper.getWritableDatabase().replace("location", null, values);
    }
}
