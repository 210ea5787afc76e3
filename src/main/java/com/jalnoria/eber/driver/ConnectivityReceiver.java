/*
 * Forwards state changes to the static listener. A location-providers change reports whether GPS
 * is enabled, and any other action reports whether the network is available.
 */
package com.jalnoria.eber.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.jalnoria.eber.driver.utils.AppUtils;

/**
 * Tells the current screen when the network or the GPS provider goes on or off.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Shared by all instances; each broadcast is ignored while it is null.
     */
    public static ConnectivityListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            LocationManager manager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            listener.onLocationProviderChanged(
                    manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        } else {
            // Every action other than PROVIDERS_CHANGED_ACTION takes this branch and is treated as
            // a connectivity change.
            listener.onConnectivityChanged(AppUtils.isNetworkAvailable(context));
        }
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);

        void onLocationProviderChanged(boolean isEnabled);
    }
}
