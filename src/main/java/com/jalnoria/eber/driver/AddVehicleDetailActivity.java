package com.jalnoria.eber.driver;

import android.view.View;

public class AddVehicleDetailActivity extends BaseActivity {

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onLocationProviderChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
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
}
