package com.brasanix.forum.android.util;

import android.content.Context;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The places around the user that a post may name: the address of the device's fix, its street,
 * district and city.
 */
public class PoiUtil {

    /** Told of the places, empty when the device has no fix. */
    public interface PoiDelegate {
        void onReceivePoi(List<String> pois);
    }

    private static PoiUtil instance;

    private LocationUtil locationUtil;

    private PoiUtil(Context context) {
        // Shares the LocationUtil singleton, so each fix asked for here is also stored as the
        // cached location.
        locationUtil = LocationUtil.getInstance(context);
    }

    public static synchronized PoiUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PoiUtil(context);
        }
        return instance;
    }

    public void requestPoi(final PoiDelegate delegate) {
        locationUtil.requestLocation(new LocationUtil.LocationDelegate() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                List<String> pois = new ArrayList<String>();
                // Without a fix the delegate is still called, with an empty list.
                if (location != null) {
                    // The order is kept as address, street, district, city. Blanks and repeats are
                    // dropped, so a district equal to the city appears once.
                    for (String place : new String[] {location.getAddrStr(), location.getStreet(),
                            location.getDistrict(), location.getCity()}) {
                        if (!StringUtil.isEmpty(place) && !pois.contains(place)) {
                            pois.add(place);
                        }
                    }
                }
                delegate.onReceivePoi(pois);
            }
        });
    }
}
