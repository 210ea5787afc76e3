/*
 * Stand-in for Fabric, which starts kits such as Crashlytics. It starts nothing, so no crash
 * report leaves the app.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
    }
}
