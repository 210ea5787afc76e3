/*
 * Drives the splash screen under Robolectric against the shared stub server and checks where
 * launch leads: the next started activity, the stored settings, or a dialog. setUp starts or
 * resets the server through TestBackend and takes the preference singleton the app reads, so each
 * test begins from the server's starting data with the app pointed at it. Tests change server
 * settings, connectivity or the installed version before calling launch. They then wait through
 * the main looper with nextScreen or waitForDialog, because the replies arrive asynchronously.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.StubServer;

/** Launch: settings, the update check, app keys, then the welcome screen or the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private Application app;
    /**
     * Each test alters this server's settings with changeSetting before launch, so the splash
     * reads the altered values.
     */
    private StubServer server;
    private PreferenceHelper preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestBackend.start(app);
        // These are the same preferences the app under test reads, so a session token stored here
        // before launch steers where it goes.
        preferences = PreferenceHelper.getInstance(app);
    }

    private SplashScreenActivity launch() {
        // setup runs create, start and resume, so the splash begins its work before this returns;
        // its results come later through the looper.
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    private String nextScreen() {
        // peek leaves the intent queued, so the get below both follows the wait and consumes it.
        // The one-argument waitFor throws after ten seconds.
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private Dialog waitForDialog() {
        // Requires the dialog to be showing, because getLatestDialog alone would also match a
        // dialog that has already been dismissed.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void setInstalledVersion(String version) {
        // Writes the versionName into the shadow package manager's own PackageInfo, so the app
        // compares the server's version against this one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .versionName = version;
    }

    @Test
    public void withoutSessionStoresSettingsAndOpensWelcome() {
        launch();
        assertEquals(MainActivity.class.getName(), nextScreen());
        // Both values come from the stub server's starting data and are stored during launch.
        assertEquals("admin@ride-app.example", preferences.getAdminAlertReason());
        assertTrue(preferences.isSmsVerificationRequired());
    }

    @Test
    public void withSessionOpensDrawer() {
        // Stores a session token before launch, so the splash should choose the drawer instead of
        // the welcome screen.
        preferences.putSessionToken("token");
        launch();
        assertEquals(MainDrawerActivity.class.getName(), nextScreen());
    }

    @Test
    public void offlineShowsNoConnectionDialogThenGoesOnWhenOnline() {
        ConnectivityManager manager = (ConnectivityManager) app
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after the offline half of the test.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        // A null active network makes the device look offline to the app.
        shadowOf(manager).setActiveNetworkInfo(null);
        launch();
        Dialog dialog = waitForDialog();
        assertEquals(app.getString(R.string.msg_internet_enable),
                ((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString());

        shadowOf(manager).setActiveNetworkInfo(connected);
        // After restoring the network, the test sends the connectivity broadcast itself. It then
        // expects launch to go on to the welcome screen and the dialog to close.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateOffersOnlyExit() {
        // A server version above the installed one, together with the force flag below, must leave
        // Exit as the dialog's only way out.
        server.changeSetting("android_provider_app_version_code", "1.1");
        server.changeSetting("android_provider_app_force_update", true);
        Activity splash = launch();
        Dialog dialog = waitForDialog();
        TextView negative = dialog.findViewById(R.id.btnNegative);
        assertEquals(app.getString(R.string.text_exit_caps), negative.getText().toString());
        negative.performClick();
        assertTrue(splash.isFinishing());
        // Null means that no screen was started after the exit click.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void optionalUpdateNotNowGoesOnToWelcome() {
        server.changeSetting("android_provider_app_version_code", "1.1");
        launch();
        Dialog dialog = waitForDialog();
        TextView negative = dialog.findViewById(R.id.btnNegative);
        assertEquals(app.getString(R.string.text_not_now), negative.getText().toString());
        negative.performClick();
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void versionCompareDecidesTheUpdateDialog() {
        // Each row holds the server version, the installed version and whether an update dialog is
        // expected. 1.2.10 against 1.2.9 shows that parts are compared as numbers, not as text.
        // 1.0 against 1.0.0 expects a dialog even though the values are numerically equal.
        String[][] cases = {
                // server, installed, update shown
                {"1.2.10", "1.2.9", "true"},
                {"1.2.9", "1.3.0", "false"},
                {"1.0", "1.0", "false"},
                {"1.0", "1.0.0", "true"},
        };
        for (String[] c : cases) {
            server.changeSetting("android_provider_app_version_code", c[0]);
            setInstalledVersion(c[1]);
            // Clears the previous case's dialog, so the check below sees only this launch.
            ShadowDialog.reset();
            launch();
            // Stops at whichever comes first, the next screen or a dialog, since a launch without
            // an update goes straight on to a screen.
            TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                    || ShadowDialog.getLatestDialog() != null);
            assertEquals(c[0] + " vs " + c[1], Boolean.parseBoolean(c[2]),
                    ShadowDialog.getLatestDialog() != null);
            // Drops this case's started screen, so the next case's wait starts from an empty
            // queue.
            shadowOf(app).clearNextStartedActivities();
        }
    }
}
