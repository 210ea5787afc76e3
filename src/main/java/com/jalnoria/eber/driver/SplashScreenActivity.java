/*
 * Startup screen that, once the network is reachable, posts an empty request for the server
 * settings, stores the returned flags in preferenceHelper and compares the server's app version
 * with the installed one. A newer version raises an update dialog. Otherwise, or when an optional
 * update is declined, it calls fetchAppKeys, and the response tagged 32 opens the main activity
 * when no session token is stored or the main drawer when one is. Connectivity and location
 * callbacks repeat the settings request when service returns, so this chain can start more than
 * once.
 */
package com.jalnoria.eber.driver;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.jalnoria.eber.driver.components.TwoButtonDialog;
import com.jalnoria.eber.driver.parser.JsonRequestTask;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.yella.driver.R;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends BaseActivity {

    /**
     * Runs from onCreate; without a network it only shows the dialog and waits for
     * onConnectivityChanged to retry the settings request.
     */
    private void startOperations() {
        if (!AppUtils.isNetworkAvailable(SplashScreenActivity.this)) {
            showInternetDialog();
        } else {
            dismissGpsDialog();
            dismissInternetDialog();
            fetchSettings();
        }
    }

    /**
     * A forced update labels the negative button as exit and closes the app from it; an optional
     * one labels it as not now and lets startup go on with fetchAppKeys.
     */
    private void showUpdateAlertDialog(final boolean isForceUpdate) {
        final String negativeBtnText;
        if (isForceUpdate) {
            negativeBtnText = getResources().getString(R.string.text_exit_caps);
        } else {
            negativeBtnText = getResources().getString(R.string.text_not_now);
        }

        new TwoButtonDialog(SplashScreenActivity.this,
                getResources().getString(R.string.text_update_app),
                getResources().getString(R.string.meg_update_app),
                getResources().getString(R.string.text_update), negativeBtnText) {
            @Override
            public void onPositiveClick() {
                final String appPackageName = SplashScreenActivity.this.getPackageName();
                // The market scheme opens the store app; if no activity handles it, the
                // ActivityNotFoundException branch opens the store's web page for the same package
                // name instead.
                try {
                    SplashScreenActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    SplashScreenActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id="
                                    + appPackageName)));
                }
                dismiss();
                // finishAffinity closes this activity and those below it in the task, so the app
                // exits after sending the user to the store, forced update or not.
                SplashScreenActivity.this.finishAffinity();
            }

            @Override
            public void onNegativeClick() {
                dismiss();
                if (isForceUpdate) {
                    SplashScreenActivity.this.finishAffinity();
                } else {
                    SplashScreenActivity.this.fetchAppKeys(SplashScreenActivity.this);
                }
            }
        }.show();
    }

    /**
     * Compares the dotted server version with the installed one. Versions with a different
     * number of parts are treated as an available update.
     */
    private boolean isNewerVersion(String serverVersion) {
        boolean updateAvailable = true;
        final String[] version = serverVersion.split("\\.");
        final String[] myVersion = getVersionName().split("\\.");
        if (version.length == myVersion.length) {
            for (int i = 0, l = version.length; i < l; i++) {
                // Parts are compared left to right: server 1.2.10 against installed 1.2.9 passes 1
                // and 2 as equal and returns true at 10 > 9.
                if (Double.valueOf(version[i]) > Double.valueOf(myVersion[i])) {
                    return updateAvailable;
                }
                // A lower server part ends the check with no update, e.g. 1.1.5 against installed
                // 1.2.0 returns false at the second part.
                if (!Integer.valueOf(version[i]).equals(Integer.valueOf(myVersion[i]))) {
                    return false;
                }
            }
            // Every part equal, e.g. 1.2.9 against 1.2.9, means no update.
            updateAvailable = false;
        }
        return updateAvailable;
    }

    private void fetchSettings() {
        JSONObject object = new JSONObject();
        // Service code 33 routes the reply through onResponse to parseSettings.
        new JsonRequestTask(SplashScreenActivity.this, "https://www.ride-app.example/getsettingdetail", object, 33, this, "POST");
    }


    @Override
    public void onResponse(String response, int serviceCode) {
        // An empty response is ignored, so no screen is opened and the splash stays up.
        if (!TextUtils.isEmpty(response)) {
            switch (serviceCode) {
                case 32:
                    AppLogger.log("GET_APP_KEYS", response);
                    if (parseContent.parseAppSettings(response)) {
                        // TextUtils.isEmpty is also true for null, so a missing or empty token
                        // leads to openMainActivity.
                        if (TextUtils.isEmpty(preferenceHelper.getSessionToken()) ||
                                preferenceHelper.getSessionToken() == null) {
                            openMainActivity();
                        } else {
                            openMainDrawer();
                        }
                    }
                    break;
                case 33:
                    AppLogger.log("GET_SETTING_DETAIL", response);
                    parseSettings(response);
                    break;
            }
        }
    }

    @Override
    public void onConnectivityChanged(boolean isOnline) {
        // Coming back online repeats the settings request, which restarts the whole startup chain.
        if (isOnline) {
            dismissInternetDialog();
            fetchSettings();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onLocationProviderChanged(boolean isEnabled) {
        // Turning location back on also repeats the settings request.
        if (isEnabled) {
            dismissGpsDialog();
            fetchSettings();
        } else {
            showGpsDialog();
        }
    }

    public void parseSettings(String response) {
        JSONObject jResponse;
        try {
            jResponse = new JSONObject(response);
            // getBoolean and getString throw JSONException when a key is missing, which skips the
            // rest and only logs; providerPath and is_provider_initiate_trip use optBoolean and
            // default to false.
            if (jResponse.getBoolean("success")) {
                preferenceHelper.setEmailVerification(jResponse.getBoolean("providerEmailVerification"));
                preferenceHelper.setSmsEnabled(jResponse.getBoolean("providerSms"));
                preferenceHelper.setContactUsEmail(jResponse.getString("contactUsEmail"));
                preferenceHelper.setProviderPath(jResponse.optBoolean("providerPath"));
                preferenceHelper.setInitiateTripEnabled(jResponse.optBoolean("is_provider_initiate_trip"));
                if (isNewerVersion(jResponse.getString("android_provider_app_version_code"))) {
                    boolean isForceUpdate = jResponse.getBoolean("android_provider_app_force_update");
                    showUpdateAlertDialog(isForceUpdate);
                } else {
                    fetchAppKeys(this);
                }
            } else {
                // On failure the server's error_code goes to showErrorToast and startup stops
                // here.
                AppUtils.showErrorToast(jResponse.getString("error_code"), this);
            }
        } catch (JSONException e) {
            AppLogger.logException(SplashScreenActivity.class.getName(), e);
        }

    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    public void onNavigationClicked() {

    }

    @Override
    public void onAdminApproved() {
        returnToMainDrawer();
    }

    @Override
    public void onAdminDeclined() {
        resetSessionState();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is registered through Fabric before any other work in this activity.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_screen);
        startOperations();
        updateOnlineStatus(preferenceHelper.isDriverOnline());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so this activity receives the connectivity and admin approval
        // callbacks.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }
}
