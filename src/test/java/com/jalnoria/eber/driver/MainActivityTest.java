/*
 * Checks the welcome and settings screens with no backend running. The tests cover the version
 * text and navigation, the startup dialogs that depend on installed packages and the device maker,
 * the language spinner that stores a language, changes the locale and restarts, and the settings
 * switches stored through PreferenceHelper. nextScreen pops the latest started intent, so each
 * call uses up one.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnoria.eber.driver.utils.PreferenceHelper;
import com.yella.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** The welcome screen, and settings. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private PreferenceHelper preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceHelper.getInstance(app);
    }

    private String nextScreen() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void welcomeShowsVersionAndOpensRegisterAndSignIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The version label is the resource text followed by " 1.0".
        assertEquals(app.getString(R.string.text_version) + " 1.0",
                ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
        activity.findViewById(R.id.tvRegister).performClick();
        assertEquals(RegisterActivity.class.getName(), nextScreen());
        activity.findViewById(R.id.tvSingIn).performClick();
        assertEquals(SignInActivity.class.getName(), nextScreen());
    }

    @Test
    public void playServicesCheckAndXiaomiAutoStartPrompt() {
        // With no Play services package installed, the screen shows a dialog at once.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Reset so that getLatestDialog sees only the dialogs of the next build.
        ShadowDialog.reset();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing that package name satisfies the first check; setting the device maker then
        // brings up the auto-start prompt instead, with no Disable button.
        shadowOf(app.getPackageManager()).installPackage(gms);
        ShadowBuild.setManufacturer("Xiaomi");
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, prompt.findViewById(R.id.btnDisable).getVisibility());
        // The pending flag is already cleared while the prompt is still showing, which is why a
        // third launch shows no dialog.
        assertFalse(preferences.isAutoStartPromptPending());
        // Enable opens an activity in the maker's security app package.
        prompt.findViewById(R.id.btnEnable).performClick();
        assertEquals("com.miui.securitycenter",
                shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void languageSwitchRestartsInArabicAndBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.spLanguage)).setSelection(1);
        // The spinner's listener runs only after the main looper has drained its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ar", preferences.getLanguage());
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertTrue(activity.isFinishing());
        // The screen finishes and starts a fresh copy of itself; building it from that intent
        // gives the Arabic layout with position 1 still selected.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        MainActivity arabic = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        Spinner spinner = arabic.findViewById(R.id.spLanguage);
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals("تسجيل الدخول", ((TextView) arabic.findViewById(R.id.tvSingIn)).getText().toString());
        // Going back to position 0 stores en_US, not just en.
        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en_US", preferences.getLanguage());
        assertTrue(arabic.isFinishing());
        MainActivity english = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Sign in", ((TextView) english.findViewById(R.id.tvSingIn)).getText().toString());
    }

    @Test
    public void settingsStoreEachSwitchAndLanguageGoesBackToDrawer() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each switch starts on, so one click each turns all four off; a second click on heat map
        // turns it back on.
        int[] switches = {R.id.switchRequestSound, R.id.switchPickUpSound,
                R.id.switchPushNotificationSound, R.id.switchHeatMap};
        for (int id : switches) {
            activity.findViewById(id).performClick();
        }
        assertEquals("[false, false, false, false]", java.util.Arrays.toString(new boolean[]{
                preferences.isRequestSoundEnabled(), preferences.isPickUpSoundEnabled(),
                preferences.isPushNotificationSoundEnabled(), preferences.isHeatMapEnabled()}));
        activity.findViewById(R.id.switchHeatMap).performClick();
        assertTrue(preferences.isHeatMapEnabled());

        ((Spinner) activity.findViewById(R.id.spLanguage)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ar", preferences.getLanguage());
        // A language change made from settings opens the drawer instead of the welcome screen.
        assertEquals(MainDrawerActivity.class.getName(), nextScreen());
    }
}
