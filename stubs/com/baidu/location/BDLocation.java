package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for Baidu's location SDK (device and service, not served here): a fix of Android's
 * LocationManager, in its own WGS84 coordinates, with the city that Geocoder gave for it.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    private final Location location;
    private final String city;

    BDLocation(Location location, String city) {
        this.location = location;
        this.city = city;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public String getCoorType() {
        // Always "wgs84" in this stub, while Baidu's SDK returns the coordinate type that was
        // requested.
        return "wgs84";
    }

    public int getLocType() {
        return TypeGpsLocation;
    }

    public String getCity() {
        return city;
    }
}
