/*
 * Holds an address text plus a latitude and longitude as get/set pairs, with no logic or range
 * check.
 */
package com.brasanix.forum.android.model;

/**
 * A stored location of the user.
 */
public class LocationModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String addrStr;
    /**
     * Doubles are 0.0 until set, so an unset location reads as 0, 0 rather than as missing.
     */
    private double latitude;
    private double longitude;

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
