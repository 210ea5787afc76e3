/*
 * Exercises the signed-in drawer against the stub backend. setUp signs in, sets the contact
 * address and builds the drawer. Tests then select menu items, send the trip-end local broadcast
 * and the decline and approve global broadcasts, and check started activities, fragments, dialogs
 * and the stored session. nextScreen waits for a started intent before popping it, because logout
 * and the alert buttons may start the next screen only after a server reply. declined sends the
 * decline broadcast and returns the dialog once it is showing.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.jalnoria.eber.driver.fragment.InvoiceFragment;
import com.jalnoria.eber.driver.utils.PreferenceHelper;
import com.yella.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;



/** The drawer, the invoice on trip end, logout and the admin alert. */
@RunWith(RobolectricTestRunner.class)
public class MainDrawerActivityTest {

    private Application app;
    private PreferenceHelper preferences;
    private MainDrawerActivity drawer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceHelper.getInstance(app);
        TestBackend.start(app);
        TestBackend.signIn(app);
        // One alert test replaces this value with add_vehicle, after which the positive button
        // opens the add-vehicle screen instead of mail.
        preferences.setContactUsEmail("admin@ride-app.example");
        drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
    }

    private String nextScreen() {
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * performIdentifierAction runs the item's action as a tap would, without opening the drawer.
     */
    private void select(int itemId) {
        ((NavigationView) drawer.findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(itemId, 0);
    }

    private String text(int id) {
        return ((TextView) drawer.findViewById(id)).getText().toString();
    }

    private Dialog declined() {
        app.sendBroadcast(new Intent("eber.provider.PROVIDER_DECLINE"));
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        // Building the drawer marks the main screen open, the flag the push service reads for new
        // trips.
        assertTrue(preferences.isMainScreenOpen());
        Object[][] entries = {{R.id.navProfile, ProfileActivity.class},
                {R.id.navDocuments, DocumentActivity.class},
                {R.id.navVehicles, SelectVehicleActivity.class},
                {R.id.navWallet, DriverWallets.class},
                {R.id.navTripHistory, TripHistoryActivity.class},
                {R.id.navEarning, EarningActivity.class},
                {R.id.navSettings, SettingActivity.class}, {R.id.navTerms, TermsActivity.class}};
        for (Object[] entry : entries) {
            select((Integer) entry[0]);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            // The documents entry is the only one checked for the extra that says it was opened
            // from the drawer.
            if (entry[1] == DocumentActivity.class) {
                assertTrue(next.getBooleanExtra("is_click_inside_drawer", false));
            }
        }
    }

    @Test
    public void logoutFromDrawerClearsSessionAndOpensWelcome() {
        select(R.id.navLogout);
        // Logout goes through the backend first, so nextScreen waits for the welcome screen to
        // start.
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertNull(preferences.getSessionToken());
    }

    // an error page in place of the reply gives the drawer back, still signed in
    @Test
    public void logoutErrorPageClosesTheProgress() {
        TestBackend.serveErrorPages(app);
        select(R.id.navLogout);
        // The progress shows at once and must close when the error page arrives, while the token
        // stays stored.
        assertTrue(TestBackend.progressShowing());
        TestBackend.waitFor(() -> !TestBackend.progressShowing());
        assertNotNull(preferences.getSessionToken());
    }

    @Test
    public void tripEndShowsInvoiceAndSubmitReturnsHome() {
        // The trip-end local broadcast makes the drawer fetch and show the invoice. The wait
        // checks both that the view exists and that it holds the stub's invoice number.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("eber.provider.PROVIDER_TRIP_END"));
        TestBackend.waitFor(() -> drawer.findViewById(R.id.tvInvoiceNumber) != null
                && text(R.id.tvInvoiceNumber).equals("INV-5007"));
        assertEquals("Invoice", text(R.id.tvTitle));
        assertEquals("$11.34", text(R.id.tvTotalCost));
        assertEquals("5.0 km", text(R.id.tvInvoiceDistance));
        // For this invoice the base price row is shown and the tip and surge rows are hidden.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.llBasePriceInvoice).getVisibility());
        assertEquals(View.GONE, drawer.findViewById(R.id.llTip).getVisibility());
        assertEquals(View.GONE, drawer.findViewById(R.id.llSurgePriceInvoice).getVisibility());

        // The toolbar button submits the invoice; once the fragment tagged InvoiceFragment is
        // removed, the title goes back to Driver.
        drawer.findViewById(R.id.btnToolBar).performClick();
        TestBackend.waitFor(() -> drawer.getSupportFragmentManager()
                .findFragmentByTag("InvoiceFragment") == null);
        assertEquals("Driver", text(R.id.tvTitle));
    }

    @Test
    public void adminAlertMailsTheAdmin() {
        // A mail activity is registered for mailto view intents, so the alert's button has an app
        // to resolve its mail intent.
        ComponentName gmail = new ComponentName("com.google.android.gm", "gm.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gmail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gmail, filter);
        Dialog alert = declined();
        assertEquals("E-mail", ((TextView) alert.findViewById(R.id.btnPositive)).getText().toString());
        alert.findViewById(R.id.btnPositive).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        // The mailto URI must start with the contact address and carry a query after it.
        assertTrue(mail.getData().toString().startsWith("mailto:admin@ride-app.example?"));
    }

    @Test
    public void adminAlertAddsVehicleOrLogsOutAndApprovalReturnsToDrawer() {
        preferences.setContactUsEmail("add_vehicle");
        Dialog alert = declined();
        alert.findViewById(R.id.btnPositive).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AddVehicleDetailActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes a missing extra fail the check.
        assertFalse(next.getBooleanExtra("is_from_select_vehicle_activity", true));
        assertFalse(alert.isShowing());

        // A new alert for each round, since the previous one was closed.
        alert = declined();
        // Approval closes the alert and starts the drawer again.
        app.sendBroadcast(new Intent("eber.provider.PROVIDER_APPROVED"));
        assertEquals(MainDrawerActivity.class.getName(), nextScreen());
        assertFalse(alert.isShowing());

        alert = declined();
        // The negative button logs out, clearing the token and opening the welcome screen.
        alert.findViewById(R.id.btnNegative).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertNull(preferences.getSessionToken());
    }
}
