/*
 * Runs the signed-in driver's drawer and sends each menu choice to its screen. While resumed, it
 * flags the main screen as open, refreshes the driver's name, and listens for a local trip-end
 * broadcast that swaps in the invoice fragment. onPause clears the flag and removes the
 * registration. goHome removes that invoice fragment by the same tag and restores the app-name
 * title.
 */
package com.jalnoria.eber.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.fragment.InvoiceFragment;
import com.yella.driver.R;

/**
 * The signed-in driver's home: a drawer that opens the other screens.
 */
public class MainDrawerActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    public boolean showInvoiceMenu;

    // FcmMessagingService sends the trip end (push 241) as a local broadcast.
    private final BroadcastReceiver tripEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Tagged InvoiceFragment so that goHome can find it and remove it.
            replaceFragment(new InvoiceFragment(), false, true, "InvoiceFragment");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        initToolbar();
        showToolbarTitle(getString(R.string.app_name));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        ((NavigationView) findViewById(R.id.navigationView))
                .setNavigationItemSelectedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the false written in onPause, so the flag is true only while this screen is
        // in the foreground.
        preferenceHelper.putMainScreenOpen(true);
        // set on each return, so a name saved in the profile shows
        ((MyFontTextView) findViewById(R.id.tvDriverName)).setText(
                preferenceHelper.getFirstName() + " " + preferenceHelper.getLastName());
        setConnectivityListener(this);
        setAdminApprovedListener(this);
        // Registered here and unregistered in onPause, so trip-end broadcasts are handled only
        // while resumed; one sent while the screen is paused is not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(tripEndReceiver,
                new IntentFilter("eber.provider.PROVIDER_TRIP_END"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        preferenceHelper.putMainScreenOpen(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tripEndReceiver);
    }

    /**
     * Back from the invoice to the drawer's own view.
     */
    public void goHome() {
        Fragment invoice = getSupportFragmentManager().findFragmentByTag("InvoiceFragment");
        if (invoice != null) {
            // When no invoice is showing, the transaction is skipped and only the title is reset.
            getSupportFragmentManager().beginTransaction().remove(invoice).commit();
        }
        showToolbarTitle(getString(R.string.app_name));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Mirrors every title passed to setTitle onto the custom toolbar title; title must be
        // non-null because toString is called on it.
        super.setTitle(title);
        showToolbarTitle(title.toString());
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Closed before the switch, so the drawer also closes for an unknown item that returns
        // false.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.navProfile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.navDocuments:
                startActivity(new Intent(this, DocumentActivity.class)
                        .putExtra("is_click_inside_drawer", true));
                break;
            case R.id.navVehicles:
                startActivity(new Intent(this, SelectVehicleActivity.class));
                break;
            case R.id.navWallet:
                startActivity(new Intent(this, DriverWallets.class));
                break;
            case R.id.navTripHistory:
                startActivity(new Intent(this, TripHistoryActivity.class));
                break;
            case R.id.navEarning:
                startActivity(new Intent(this, EarningActivity.class));
                break;
            case R.id.navSettings:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.navTerms:
                startActivity(new Intent(this, TermsActivity.class));
                break;
            case R.id.navLogout:
                logout(this);
                break;
            default:
                // Returning false tells NavigationView the item was not handled, so it is not
                // shown as selected.
                return false;
        }
        return true;
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    public void onNavigationClicked() {
        // The toolbar's navigation icon opens the drawer from the start edge instead of going
        // back.
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onClick(View view) {
    }
}
