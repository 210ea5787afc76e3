/*
 * Robolectric checks of behavior shared by the app's screens, driven through SettingActivity and
 * TermsActivity. Each test starts the fake backend and signs in, then fires a broadcast or opens a
 * screen and waits for the resulting dialog or activity. Dialog text is compared with the app's
 * string resources, and the session token in PreferenceHelper shows whether logout ran.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnoria.eber.driver.utils.PreferenceHelper;
import com.yella.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Terms, the admin alert's logout from any screen, and network and GPS events. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private Application app;
    private PreferenceHelper preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        // Signing in first gives the logout test a session token to clear.
        TestBackend.signIn(app);
        preferences = PreferenceHelper.getInstance(app);
    }

    private String waitForNextScreen() {
        // Waits until an activity start is queued, then takes it off the queue, so a second call
        // sees only a later start.
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private static String message(Dialog dialog) {
        // Reads the message view that the app's alert dialogs share.
        return ((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString();
    }

    @Test
    public void termsLoadsTheTermsPage() {
        TermsActivity activity = Robolectric.buildActivity(TermsActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webViewTerms);
        // The page address is the stored server URL with "/terms" appended.
        assertEquals(preferences.getServerUrl() + "/terms", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void declinedShowsAdminAlertWhoseLogoutWorksFromAnyScreen() {
        // SettingActivity handles no reply itself: the alert's logout must still end the session.
        Robolectric.buildActivity(SettingActivity.class).setup();
        app.sendBroadcast(new Intent("eber.provider.PROVIDER_DECLINE"));
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_under_review), message(alert));
        assertEquals(app.getString(R.string.text_email),
                ((TextView) alert.findViewById(R.id.btnPositive)).getText().toString());
        // The negative button logs out: the next screen is MainActivity and the stored session
        // token reads null.
        alert.findViewById(R.id.btnNegative).performClick();
        assertEquals(MainActivity.class.getName(), waitForNextScreen());
        assertNull(preferences.getSessionToken());
    }

    @Test
    public void networkAndGpsChangesShowAndDismissTheirDialogs() {
        Robolectric.buildActivity(SettingActivity.class).setup();
        ConnectivityManager connectivity = (ConnectivityManager) app
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network can be restored after its loss is simulated.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // With no active network, the broadcast below brings up the internet dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog internet = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_internet_enable), message(internet));
        assertTrue(internet.isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestBackend.waitFor(() -> !internet.isShowing());

        LocationManager location = (LocationManager) app
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // The dismissed internet dialog is still the latest one, so the wait is for a different
        // dialog.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != internet);
        Dialog gps = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_gps_enable), message(gps));
        assertTrue(gps.isShowing());
        // Turning GPS back on and broadcasting again must dismiss the GPS dialog.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        TestBackend.waitFor(() -> !gps.isShowing());
        assertFalse(gps.isShowing());
    }
}
