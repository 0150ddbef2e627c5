package com.brasanix.forum.android.os.service.helper;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.brasanix.forum.android.util.LocationUtil;

/**
 * Starts the location work after a login: one fix is asked for and kept, so the lists near the
 * user have one; the location client stops once it came.
 */
public class LocationOSServiceHelper {

    public static void startLocationOSService(Context context) {
        // locationUtil is final so the callback below can stop the same instance that asked for
        // the fix.
        final LocationUtil locationUtil = LocationUtil.getInstance(context);
        locationUtil.requestLocation(new LocationUtil.LocationDelegate() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                locationUtil.stopLocation();
            }
        });
    }
}
