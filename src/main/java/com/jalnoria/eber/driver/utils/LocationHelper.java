package com.jalnoria.eber.driver.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device's location from the framework's LocationManager: the last known one, and updates
 * while started.
 */
public class LocationHelper implements LocationListener {

    private final LocationManager locationManager;
    private LocationCallback locationCallback;

    public LocationHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    @SuppressLint("MissingPermission")
    public Location getLastLocation() {
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            AppLogger.logException("LocationHelper", e);
        }
        return best;
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        try {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 5000, 10, this);
            }
            if (locationCallback != null) {
                locationCallback.onConnected(null);
            }
        } catch (SecurityException e) {
            AppLogger.logException("LocationHelper", e);
        }
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (locationCallback != null) {
            locationCallback.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public interface LocationCallback {
        void onLocationChanged(Location location);

        void onConnected(Bundle bundle);
    }
}
