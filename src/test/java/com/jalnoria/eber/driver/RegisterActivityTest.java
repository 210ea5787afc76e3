/*
 * One Robolectric test walks RegisterActivity against the stub backend. It waits for the default
 * country code, checks that the picker keeps it, and then submits the form with one field wrong at
 * a time, expecting each validation toast in order. A number already taken draws server error 105
 * and starts no screen. A valid form opens DocumentActivity with the new number, zero uploaded
 * documents and a session token stored.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoria.eber.driver.utils.PreferenceHelper;
import com.yella.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RegisterActivity activity;

    /**
     * Values go in the order first name, last name, email, password, number, so at least five are
     * needed; each call ends with a click on register.
     */
    private void fill(String... values) {
        int[] ids = {R.id.etRegisterFirstName, R.id.etRegisterLastName, R.id.etRegisterEmail,
                R.id.etRegisterPassword, R.id.etRegisterContactNumber};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) activity.findViewById(ids[i])).setText(values[i]);
        }
        activity.findViewById(R.id.btnRegister).performClick();
    }

    /**
     * Waits rather than asserts, since server errors arrive after the click returns.
     */
    private void toastIs(int id) {
        TestBackend.waitFor(() -> app.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerChecksTheFormAndOpensDocuments() {
        TestBackend.start(app);
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView code = activity.findViewById(R.id.tvRegisterCountryCode);
        // The country list loads asynchronously and sets the default code.
        TestBackend.waitFor(() -> "+964".contentEquals(code.getText()));
        code.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView countries = picker.findViewById(R.id.lvCountry);
        // Picking the first row keeps the code unchanged, so the first row is that same country.
        countries.performItemClick(null, 0, 0);
        assertEquals("+964", code.getText().toString());

        fill("", "Hassan", "omar@ride-app.example", "secret3", "7705551234");
        toastIs(R.string.msg_enter_name);
        fill("Omar", "", "omar@ride-app.example", "secret3", "7705551234");
        toastIs(R.string.msg_enter_lname);
        // An address with nothing after the @ is refused.
        fill("Omar", "Hassan", "omar@", "secret3", "7705551234");
        toastIs(R.string.msg_enter_valid_email);
        // A three-character password is refused, while seven characters are accepted below.
        fill("Omar", "Hassan", "omar@ride-app.example", "sec", "7705551234");
        toastIs(R.string.msg_enter_valid_password);
        fill("Omar", "Hassan", "omar@ride-app.example", "secret3", "");
        toastIs(R.string.msg_enter_number);
        // Eight digits are refused for a country whose numbers need ten.
        fill("Omar", "Hassan", "omar@ride-app.example", "secret3", "77055512");
        toastIs(R.string.msg_enter_valid_number);
        // This number already belongs to p1, so the server refuses it with error 105 and no screen
        // is started.
        fill("Omar", "Hassan", "omar@ride-app.example", "secret3", "7701234567");
        toastIs(R.string.error_code_105);
        assertNull(shadowOf(app).getNextStartedActivity());

        fill("Omar", "Hassan", "omar@ride-app.example", "secret3", "7705551234");
        // Registration reaches the server, so the next screen is awaited before it is consumed.
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so a missing extra fails the check too.
        assertFalse(next.getBooleanExtra("is_click_inside_drawer", true));
        PreferenceHelper preferences = PreferenceHelper.getInstance(app);
        assertEquals("7705551234", preferences.getContactNumber());
        assertEquals(0, preferences.getDocumentUploaded());
        assertFalse(preferences.getSessionToken().isEmpty());
    }
}
