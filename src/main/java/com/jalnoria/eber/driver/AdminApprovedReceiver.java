/*
 * Routes the two approval actions to the listener held in the static field, and drops every
 * broadcast while that field is null.
 */
package com.jalnoria.eber.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the current screen that the admin approved or declined this driver.
 */
public class AdminApprovedReceiver extends BroadcastReceiver {

    /**
     * Static, so one value is shared by all instances and the last screen to set it gets the
     * events; nothing here clears it.
     */
    public static AdminApprovedListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        if ("eber.provider.PROVIDER_APPROVED".equals(intent.getAction())) {
            listener.onAdminApproved();
        } else if ("eber.provider.PROVIDER_DECLINE".equals(intent.getAction())) {
            listener.onAdminDeclined();
        }
    }

    public interface AdminApprovedListener {
        void onAdminApproved();

        void onAdminDeclined();
    }
}
