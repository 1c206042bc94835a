/*
 * Reads the last fix the platform already holds, without requesting updates, so a device with no
 * recent fix yields nothing. Each getter calls getLocation afresh, so latitude and longitude come
 * from two separate reads.
 */
package com.normevik.fractalsandroii.grocery.support;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * Gives the device's last known location, from the GPS provider, else the network provider.
 * Latitude and longitude are 0.0 when no location is known or the location permission is missing.
 */
public class GPSTracker {
    Context context;

    public GPSTracker(Context context) {
        this.context = context;
    }

    public double getLatitude() {
        Location location = getLocation();
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        Location location = getLocation();
        return location != null ? location.getLongitude() : 0.0;
    }

    private Location getLocation() {
        try {
            boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            // The GPS provider is asked only with fine permission. The network provider is tried
            // next with either permission, so coarse permission alone still gives a network fix.
            if (fine) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && (fine || coarse)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (Exception e) {
            return null;
        }
    }
}
