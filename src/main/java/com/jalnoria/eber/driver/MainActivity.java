/*
 * Start screen that offers sign-in and registration. onCreate binds the views, checks Google Play
 * services, shows an auto-start prompt once on devices from one manufacturer, writes the version
 * label and sets up the language spinner. onResume registers the activity for connectivity and
 * admin-approval callbacks. These callbacks show or dismiss the internet and GPS dialogs, go back
 * to the main drawer on approval and reset the session state on decline.
 */
package com.jalnoria.eber.driver;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;

import com.jalnoria.eber.driver.components.AutoStartDialog;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.yella.driver.R;

public class MainActivity extends BaseActivity {

    private MyFontTextView tvVersion, tvSignIn, tvRegister;
    private Spinner spLanguage;

    private void showAutoStartPrompt(boolean showAutoStart) {
        // Only runs when Build.MANUFACTURER equals the checked vendor string and the pending flag
        // that onCreate passed in is set.
        if (TextUtils.equals(Build.MANUFACTURER, "Xiaomi") && showAutoStart) {
            AutoStartDialog autoStartDialog = new AutoStartDialog(this, getResources().getString(R.string.msg_enable_notification_permission),
                    getString(R.string.text_done), getString(R.string.text_done)) {
                @Override
                public void onPositiveClick() {
                    dismiss();
                    // The positive click opens that vendor's auto-start settings screen through an
                    // explicit component name.
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.miui.securitycenter",
                            "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                    startActivity(intent);
                }

                @Override
                public void onNegativeClick() {

                }
            };
            // Hides the dialog's disable button; onNegativeClick does nothing.
            autoStartDialog.findViewById(R.id.btnDisable).setVisibility(View.GONE);
            autoStartDialog.show();
            // The pending flag is cleared right after the dialog is shown, so later launches skip
            // the prompt unless the flag is set again.
            preferenceHelper.putAutoStartPromptPending(false);
        }
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvVersion = (MyFontTextView) findViewById(R.id.tvVersion);
        tvSignIn = (MyFontTextView) findViewById(R.id.tvSingIn);
        tvRegister = (MyFontTextView) findViewById(R.id.tvRegister);
        tvRegister.setOnClickListener(this);
        tvSignIn.setOnClickListener(this);
        // The return value is not used here; a device that cannot be fixed finishes the activity
        // inside checkPlayServices.
        checkPlayServices();
        showAutoStartPrompt(preferenceHelper.isAutoStartPromptPending());
        tvVersion.setText(getResources().getString(R.string.text_version)
                + " " + getVersionName());
        spLanguage = (Spinner) findViewById(R.id.spLanguage);
        setupLanguageSpinner(spLanguage, MainActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both listeners are registered on every resume.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    private boolean checkPlayServices() {
        boolean isPlayServiceSupport;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // Any status other than SUCCESS returns false. User-resolvable problems show the Play
        // services dialog with request code 12, and all others finish the activity.
        if (status != ConnectionResult.SUCCESS) {
            isPlayServiceSupport = false;
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(this, status, 12).show();
            } else {
                AppLogger.log("Google Paly Service",
                        "This device is not supported.");
                finish();
            }
        } else {
            isPlayServiceSupport = true;
        }
        return isPlayServiceSupport;
    }

    @Override
    public void onResponse(String response, int methodCode) {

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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvRegister:
                openRegister();
                break;
            case R.id.tvSingIn:
                openSignIn();
                break;
        }
    }

}
