/*
 * Robolectric tests for SignInActivity against the stub backend. setUp grants location, starts the
 * screen and simulates a fix, after which the country list is fetched and +964 is chosen. The
 * tests cover phone and password sign-in, the path taken when location is off, validation and
 * server errors, forgot password, and Google and Facebook sign-in through test accounts set on
 * LoginManager and GoogleSignInApi. tearDown clears those accounts, and nextScreen consumes
 * started activities one at a time.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.jalnoria.eber.driver.utils.PreferenceHelper;
import com.yella.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Sign in and forgot password, and social sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    private Application app;
    private SignInActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        TestBackend.start(app);
        activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // A location fix fetches the country list; the country found for it is chosen.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(33.31);
        location.setLongitude(44.36);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        TestBackend.waitFor(() -> "+964".contentEquals(text(R.id.tvSignInCountryCode)));
    }

    @After
    public void tearDown() {
        // Clears the social test accounts so a later test does not sign in with them.
        LoginManager.setTestAccount(null, null);
        GoogleSignInApi.setTestAccount(null, null);
    }

    private CharSequence text(int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    private void signIn(String phone, String password) {
        ((TextView) activity.findViewById(R.id.etSignInContactNumber)).setText(phone);
        ((TextView) activity.findViewById(R.id.etSignInPassword)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
    }

    /**
     * Waits for a started activity, then takes it off the queue, so each call returns the next
     * screen.
     */
    private String nextScreen() {
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private void toastIs(int id) {
        TestBackend.waitFor(() -> app.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signInOpensHome() {
        // p1's number and password, as the stub backend holds them.
        signIn("7701234567", "secret1");
        assertEquals(MainDrawerActivity.class.getName(), nextScreen());
        assertEquals("p1", PreferenceHelper.getInstance(app).getProviderId());
        // The register link starts RegisterActivity.
        activity.findViewById(R.id.tvGoRegister).performClick();
        assertEquals(RegisterActivity.class.getName(), nextScreen());
    }

    @Test
    public void locationOffAsksToTurnItOnAndDecliningUsesTheCountryList() {
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        // With both providers off, the screen asks for the location settings with request code
        // 1080.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, ask.intent.getAction());
        assertEquals(1080, ask.requestCode);
        // Takes the settings intent off the application's queue so nextScreen later reads the home
        // screen.
        shadowOf(app).getNextStartedActivity();
        // Declining falls back to the country list, which still picks +964.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        TestBackend.waitFor(() -> "+964".contentEquals(text(R.id.tvSignInCountryCode)));
        signIn("7701234567", "secret1");
        assertEquals(MainDrawerActivity.class.getName(), nextScreen());
    }

    @Test
    public void signInChecksPhoneAndPasswordAndShowsServerError() {
        // The checks run in order: empty number, eight digits, a four-character password, then a
        // wrong password that the server refuses with error 102.
        signIn("", "secret1");
        toastIs(R.string.msg_enter_number);
        signIn("77012345", "secret1");
        toastIs(R.string.msg_enter_valid_number);
        signIn("7701234567", "secr");
        toastIs(R.string.msg_enter_valid_password);
        signIn("7701234567", "secret9");
        toastIs(R.string.error_code_102);
        assertNull(shadowOf(app).getNextStartedActivity());
        // A refused sign-in leaves the session token null.
        assertNull(PreferenceHelper.getInstance(app).getSessionToken());
    }

    @Test
    public void forgotPasswordRefusesBadEmailAndSendsGoodOne() {
        activity.findViewById(R.id.tvForgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView email = dialog.findViewById(R.id.etDialogInput);
        // A value without @ is refused before anything is sent.
        email.setText("ahmed.driver");
        dialog.findViewById(R.id.btnPositive).performClick();
        toastIs(R.string.msg_enter_valid_email);
        // An unknown email reaches the server, which answers with error 104.
        email.setText("nobody@ride-app.example");
        dialog.findViewById(R.id.btnPositive).performClick();
        toastIs(R.string.error_code_104);
        email.setText("ahmed.driver@ride-app.example");
        dialog.findViewById(R.id.btnPositive).performClick();
        TestBackend.waitFor(() -> !dialog.isShowing());
        // The dialog closes and the toast is shown once the server accepts a known email.
        assertEquals("A new password has been sent to your email", ShadowToast.getTextOfLatestToast());
        // The old password now fails with error 102, because the server replaced it.
        signIn("7701234567", "secret1");
        toastIs(R.string.error_code_102);
    }

    @Test
    public void socialSignInWithoutAccountShowsError() {
        activity.findViewById(R.id.ivGoogle).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        // A cancelled Google result shows a toast; the Facebook case below only checks that no
        // session was stored.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        toastIs(R.string.message_can_not_signin_google);
        activity.findViewById(R.id.ivFacebook).performClick();
        started = shadowOf(app).getNextStartedActivity();
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        // Runs the main looper's queued work before the session token is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PreferenceHelper.getInstance(app).getSessionToken());
    }

    @Test
    public void socialSignInWithAccountSignsIn() {
        int[] buttons = {R.id.ivFacebook, R.id.ivGoogle};
        LoginManager.setTestAccount("social-103", "yusuf.driver@ride-app.example");
        GoogleSignInApi.setTestAccount("social-103", "yusuf.driver@ride-app.example");
        for (int button : buttons) {
            // Clearing the token before each button makes the non-empty token afterwards the
            // result of that button's sign-in.
            PreferenceHelper.getInstance(app).putSessionToken(null);
            activity.findViewById(button).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            // The started intent is handed back as the result data, with RESULT_OK.
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, started);
            // p3's documents are missing: the documents screen comes first
            assertEquals(DocumentActivity.class.getName(), nextScreen());
            assertEquals("p3", PreferenceHelper.getInstance(app).getProviderId());
            assertFalse(PreferenceHelper.getInstance(app).getSessionToken().isEmpty());
        }
    }
}
