package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.view.View;

import com.yella.driver.R;

public class ProviderEarningActivity extends BaseActivity {

    @Override
    public void onResponse(String response, int urlCode) {

    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            hideNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onAdminApprovedChanged(boolean isApproved) {
        if (isApproved) {
            hideAdminApprovalDialog();
        } else {
            showAdminApprovalDialog();
        }
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    public void onNavigateBack() {

    }

    @Override
    public void onPrimaryAction() {
        performPrimaryAction();
    }

    @Override
    public void onSecondaryAction() {
        performSecondaryAction();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setConnectivityListener((ConnectivityReceiver.ConnectivityListener) this);
        setAdminApprovedListener((AdminApprovedReceiver.AdminApprovedListener) this);
        setContentView(R.layout.activity_provider_earning);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener((ConnectivityReceiver.ConnectivityListener) this);
        setAdminApprovedListener((AdminApprovedReceiver.AdminApprovedListener) this);
    }
}
