/*
 * Hosts the earnings screen. onCreate sets the layout, builds a TripHelper and fills the ViewPager
 * with EarningPagerAdapter's single weekly page. The activity registers itself as the connectivity
 * and admin listener in both onCreate and onResume. Losing network or GPS shows the matching
 * dialog, and regaining it dismisses that dialog. Admin approval returns to the main drawer, and a
 * decline resets the session.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalnoria.eber.driver.adapter.EarningPagerAdapter;
import com.jalnoria.eber.driver.utils.TripHelper;
import com.yella.driver.R;

public class EarningActivity extends BaseActivity {

    public ViewPager viewPager;
    public TripHelper tripHelper;

    // Opens the trips tripHelper asked for.
    public void showTrip(String date) {
        startActivity(tripHelper.getTripIntent());
    }

    @Override
    public void onResponse(String response, int urlCode) {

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
        setConnectivityListener((ConnectivityReceiver.ConnectivityListener) this);
        setAdminApprovedListener((AdminApprovedReceiver.AdminApprovedListener) this);
        setContentView(R.layout.activity_provider_earning);
        tripHelper = new TripHelper(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new EarningPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, since other screens call the same setters in their own
        // onResume and take over the shared receiver slots.
        setConnectivityListener((ConnectivityReceiver.ConnectivityListener) this);
        setAdminApprovedListener((AdminApprovedReceiver.AdminApprovedListener) this);
    }
}
