/*
 * Shows the app version and a language spinner, and binds four switches to stored preferences:
 * heat map, request sound, pick-up sound and push-notification sound. Each switch is loaded from
 * preferenceHelper in onCreate, and every later toggle writes its new state back through
 * onCheckedChanged. Connectivity and GPS callbacks show or dismiss their dialogs. Admin approval
 * returns to the main drawer, and a decline resets the session.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.yella.driver.R;

public class SettingActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {

    private MyFontTextView versionText;
    private Spinner languageSpinner;
    /**
     * Package-private, unlike the two fields above; each switch is found by id in onCreate and
     * reports to this activity.
     */
    SwitchCompat requestSoundSwitch;
    SwitchCompat pickUpSoundSwitch;
    SwitchCompat pushNotificationSoundSwitch;
    SwitchCompat heatMapSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolbar();
        showToolbarTitle(getResources().getString(R.string.text_settings));

        versionText = ((MyFontTextView) findViewById(R.id.tvVersion));
        requestSoundSwitch = (SwitchCompat) findViewById(R.id.switchRequestSound);
        pickUpSoundSwitch = (SwitchCompat) findViewById(R.id.switchPickUpSound);
        pushNotificationSoundSwitch = (SwitchCompat) findViewById(R.id.switchPushNotificationSound);
        heatMapSwitch = (SwitchCompat) findViewById(R.id.switchHeatMap);
        // The listeners are attached before the switches are loaded. So a stored value that
        // differs from the layout's starting state fires onCheckedChanged, which writes that same
        // value back.
        pushNotificationSoundSwitch.setOnCheckedChangeListener(this);
        requestSoundSwitch.setOnCheckedChangeListener(this);
        pickUpSoundSwitch.setOnCheckedChangeListener(this);
        heatMapSwitch.setOnCheckedChangeListener(this);

        pushNotificationSoundSwitch.setChecked(preferenceHelper.isPushNotificationSoundEnabled());
        requestSoundSwitch.setChecked(preferenceHelper.isRequestSoundEnabled());
        pickUpSoundSwitch.setChecked(preferenceHelper.isPickUpSoundEnabled());
        heatMapSwitch.setChecked(preferenceHelper.isHeatMapEnabled());

        versionText.setText(getVersionName());

        languageSpinner = (Spinner) findViewById(R.id.spLanguage);

        setupLanguageSpinner(languageSpinner, SettingActivity.class);


    }


    @Override
    protected void onResume() {
        super.onResume();
        // The listeners are set again on every resume.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    protected boolean validateInput() {
        return false;
    }



    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onAdminApproved() {
        returnToMainDrawer();
    }

    @Override
    public void onAdminDeclined() {
        resetSessionState();
    }

    /**
     * This screen does nothing with replies.
     */
    @Override
    public void onResponse(String response, int requestCode) {

    }

    @Override
    public void onLocationProviderChanged(boolean isEnabled) {
        // The GPS dialog shows while location is off and is dismissed once it is on again; the
        // vehicle screen, by contrast, ignores this callback.
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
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
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Clicks are not handled here; the switches report through onCheckedChanged instead.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps each switch id to its preference setter and stores isChecked as is. For example,
        // turning the heat map off calls setHeatMapEnabled(false). Any other id falls to default
        // and changes nothing.
        switch (buttonView.getId()) {
            case R.id.switchHeatMap:
                if (isChecked) {
                    preferenceHelper.setHeatMapEnabled(true);
                } else {
                    preferenceHelper.setHeatMapEnabled(false);
                }
                break;
            case R.id.switchRequestSound:
                if (isChecked) {
                    preferenceHelper.setRequestSoundEnabled(true);
                } else {
                    preferenceHelper.setRequestSoundEnabled(false);
                }
                break;
            case R.id.switchPickUpSound:
                if (isChecked) {
                    preferenceHelper.setPickUpSoundEnabled(true);
                } else {
                    preferenceHelper.setPickUpSoundEnabled(false);
                }
                break;
            case R.id.switchPushNotificationSound:
                if (isChecked) {
                    preferenceHelper.setPushNotificationSoundEnabled(true);
                } else {
                    preferenceHelper.setPushNotificationSoundEnabled(false);
                }
                break;

            default:
                break;
        }
    }
}
