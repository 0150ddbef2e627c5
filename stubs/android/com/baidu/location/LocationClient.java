// Stand-in for the location SDK's LocationClient: the device's locator. It reports the fix that a
// test sets with setDeviceLocation, or else the one the system property "forum.location" gives as
// "latitude,longitude,city,district,street"; with neither the device has no fix and reports null.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the device's location to its listeners once per request while started.
 */
public class LocationClient {

    private static BDLocation deviceLocation;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;
    private BDLocation lastLocation;

    public LocationClient(Context context) {
    }

    /**
     * Sets the fix the device reports; null means no fix.
     */
    public static void setDeviceLocation(BDLocation location) {
        deviceLocation = location;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Reports the current fix to every listener; answers 0 when the request ran, 1 when the client
     * is not started.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        lastLocation = readDeviceLocation();
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            // Listeners run inside this call and get null when there is no fix. The SDK reports
            // later, with a BDLocation carrying an error type.
            listener.onReceiveLocation(lastLocation);
        }
        return 0;
    }

    public BDLocation getLastKnownLocation() {
        return lastLocation;
    }

    private static BDLocation readDeviceLocation() {
        if (deviceLocation != null) {
            return deviceLocation;
        }
        String setting = System.getProperty("forum.location");
        if (setting == null) {
            return null;
        }
        String[] parts = setting.split(",", -1);
        BDLocation location = new BDLocation();
        try {
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            return null;
        }
        location.setCity(parts.length > 2 ? parts[2] : "");
        location.setDistrict(parts.length > 3 ? parts[3] : "");
        location.setStreet(parts.length > 4 ? parts[4] : "");
        location.setAddrStr(location.getCity() + location.getDistrict() + location.getStreet());
        return location;
    }
}
