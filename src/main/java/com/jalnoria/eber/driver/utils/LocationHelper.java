/*
 * Wraps the framework LocationManager for one activity. The activity sets a LocationCallback and
 * then calls startLocationUpdates, which registers this object as the listener on every enabled
 * provider and then reports onConnected. Each fix then passes through onLocationChanged to the
 * callback until stopLocationUpdates unregisters it. getLastLocation works apart from updates and
 * needs no start.
 */
package com.jalnoria.eber.driver.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The device's location from the framework's LocationManager: the last known one, and updates
 * while started. With location off, the first start asks the user to turn it on (the settings
 * screen leaves and restarts the screen, so only once): its onActivityResult gets code 1080.
 */
public class LocationHelper implements LocationListener {

    private final Activity activity;
    private final LocationManager locationManager;
    private LocationCallback locationCallback;
    /**
     * Set once the settings screen has been opened and never reset. On this instance the request
     * happens at most once, and later starts go on to register even if location is still off.
     */
    private boolean askedToTurnOn;

    public LocationHelper(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    @SuppressLint("MissingPermission")
    public Location getLastLocation() {
        Location best = null;
        try {
            // Keeps the fix with the latest time among the enabled providers, so a stale GPS fix
            // loses to a newer network one. With no provider or no cached fix the result is null.
            // A SecurityException is logged, and whatever was found before it is returned.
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
        if (!askedToTurnOn && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            askedToTurnOn = true;
            // Nothing is registered on this call; the next call finds askedToTurnOn set and
            // registers.
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    1080);
            return;
        }
        try {
            for (String provider : locationManager.getProviders(true)) {
                // Each provider waits at least 5000 ms and 10 m between updates. onConnected
                // follows with a null bundle even when no provider is enabled.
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
        // Fixes that arrive before a callback is set are dropped.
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
