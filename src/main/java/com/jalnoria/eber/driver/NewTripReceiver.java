/*
 * When the new-trip broadcast arrives and the main screen is not open, records whether the app was
 * in the background and then starts MainDrawerActivity.
 */
package com.jalnoria.eber.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.PreferenceHelper;

public class NewTripReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("eber.provider.PROVIDER_HAVE_NEW_TRIP")) {
            PreferenceHelper manageSession = PreferenceHelper.getInstance(context);
            if (!manageSession.isMainScreenOpen()) {
                // The stored flag is true when the app was in the background and false when it was
                // in the foreground.
                if (!AppUtils.isAppInForeground(context)) {
                    manageSession.putLaunchedFromBackground(true);
                } else {
                    manageSession.putLaunchedFromBackground(false);
                }
                Intent startApp = new Intent(context, MainDrawerActivity.class);
                // NEW_TASK is required to start an activity from a receiver context; CLEAR_TASK
                // opens MainDrawerActivity on an empty task.
                startApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(startApp);
            }
        }
    }
}
