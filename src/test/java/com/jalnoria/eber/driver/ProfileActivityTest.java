/*
 * Robolectric tests that drive ProfileActivity through its view ids against a stub backend, with
 * provider p1 signed in and stored in PreferenceHelper before each test. Most tests open the
 * screen through open(), which waits until the phone field has an input filter, meaning the
 * country list has arrived. The toolbar icon is clicked once to enter edit mode and again to
 * submit. A submit that passes the form checks opens a password dialog that confirmPassword fills,
 * and the screen finishing is taken as a successful save, after which the stored preferences are
 * compared. Picture tests go through the image-source dialog, hand results back with
 * receiveResult, and play the crop screen in cropAndSave.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalnoria.eber.driver.utils.PreferenceHelper;
import com.soundcloud.android.crop.CropImageActivity;
import com.yella.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RobolectricTestRunner;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Stored in preferences before every test; the PDU that receiveSms builds names this same
     * number as its sender.
     */
    private static final String SENDER = "+15005550006";
    private Application app;
    private StubServer server;
    private PreferenceHelper prefs;

    // signed in as p1 the way the sign-in screen stores a profile
    @Before
    public void signIn() throws Exception {
        // The backend is started from the application before the preference helper is read, and
        // the sender number is stored before the sign-in helper runs.
        app = RuntimeEnvironment.getApplication();
        server = TestBackend.start(app);
        prefs = PreferenceHelper.getInstance(app);
        prefs.putTwilioNumber(SENDER);
        TestBackend.signIn(app);
    }

    @Test
    public void showsStoredProfile() {
        // The fields come from the stored profile, and the first-name field stays disabled until
        // the edit icon is clicked.
        Activity activity = open();
        assertEquals("Ahmed Karim", text(activity, R.id.tvProfileFirstName));
        assertEquals("+964", text(activity, R.id.tvProfileCountryCode));
        assertEquals("7701234567", text(activity, R.id.etProfileContactNumber));
        assertEquals("ahmed.driver@ride-app.example", text(activity, R.id.etProfileEmail));
        assertTrue(((RadioButton) activity.findViewById(R.id.rbProfileMale)).isChecked());
        assertFalse(activity.findViewById(R.id.etProfileFirstName).isEnabled());
    }

    @Test
    public void editsAndSaves() {
        // With the stored gender blanked, the last assertion shows that the save writes the gender
        // back as Male instead of keeping the blank.
        prefs.putGender("");
        Activity activity = open();
        clickEdit(activity);
        type(activity, R.id.etProfileFirstName, "Ahmad");
        type(activity, R.id.etProfileBio, "Night shifts");
        type(activity, R.id.etProfileAddress, "12 Rasheed Street");
        type(activity, R.id.etProfileZipCode, "10001");
        // The second click on the same icon submits the form, which opens the password dialog.
        clickEdit(activity);
        confirmPassword(activity, "secret1");
        // The activity finishing is the only sign of a successful save, so preferences are read
        // only after it.
        TestBackend.waitFor(activity::isFinishing);
        assertEquals("Ahmad", prefs.getFirstName());
        assertEquals("Night shifts", prefs.getBio());
        assertEquals("12 Rasheed Street", prefs.getAddress());
        assertEquals("10001", prefs.getZipCode());
        assertEquals("Male", prefs.getGender());
    }

    @Test
    public void refusesBadInputAndWrongCurrentPassword() {
        // Each assertRefused clicks the tick and expects one toast and no open dialog; the fields
        // are corrected one at a time so that each later check can be reached.
        Activity activity = open();
        clickEdit(activity);
        type(activity, R.id.etProfileFirstName, "");
        assertRefused(activity, R.string.msg_enter_name);
        type(activity, R.id.etProfileFirstName, "Ahmed");
        // Two different values fill the new and confirm fields, which must be refused before any
        // number check.
        type(activity, R.id.etNewPassword, "secret9");
        type(activity, R.id.etConfirmPassword, "secret8");
        assertRefused(activity, R.string.msg_incorrect_confirm_password);
        // The new password is emptied so the mismatch check no longer fires and the short number
        // is what is refused.
        type(activity, R.id.etNewPassword, "");
        // Five digits against the stored ten-digit number are refused as invalid.
        type(activity, R.id.etProfileContactNumber, "77012");
        assertRefused(activity, R.string.msg_enter_valid_number);
        type(activity, R.id.etProfileContactNumber, "7701234567");
        clickEdit(activity);
        // A valid form with the wrong current password reaches the server, which answers with
        // error 107; the screen must then stay open.
        confirmPassword(activity, "wrong");
        TestBackend.waitFor(() -> app.getString(R.string.error_code_107)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    // a driver of a country the list doesn't hold: no length to check the number against
    @Test
    public void savesNumberOfCountryMissingFromList() {
        // The stored phone code is switched to one the country list lacks.
        prefs.putCountryPhoneCode("+962");
        // Built without open(), because ready() waits for a length filter that this country never
        // gets; the test waits for the progress indicator to go away instead.
        Activity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestBackend.waitFor(() -> !TestBackend.progressShowing());
        clickEdit(activity);
        savesNewFirstName(activity);
    }

    // the screen turned after the camera was chosen comes back editing, and its tick still saves
    @Test
    public void savesAfterTurningWhileEditing() {
        // Both permissions are granted so the camera button proceeds without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class)
                .setup();
        clickEdit(screen.get());
        screen.get().findViewById(R.id.ivProfileImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
        // recreate() stands in for turning the screen; savesNewFirstName then submits without
        // another edit click, so the recreated screen must already be in edit mode.
        savesNewFirstName(ready(screen.recreate().get()));
    }

    // the picture needs both the camera and storage; storage alone opens no chooser
    @Test
    public void pictureAsksForCameraAndStorage() {
        // Only storage is granted, so tapping the picture has to request permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = open();
        clickEdit(activity);
        activity.findViewById(R.id.ivProfileImage).performClick();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 3 is the one the activity uses for this request and is passed back
        // unchanged below.
        assertEquals(3, request.requestCode);
        // Results follow requestedPermissions by position: the first is denied and the second
        // granted, and a single denial is enough to show the permission message dialog.
        activity.onRequestPermissionsResult(3, request.requestedPermissions, new int[] {
            PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.msg_permission_notification),
                text(ShadowDialog.getLatestDialog(), R.id.tvDialogMessage));
    }

    @Test
    public void newPhoneIsVerifiedByOtpFromSms() {
        // With SMS enabled, changing the phone number has to pass an OTP check before the password
        // dialog.
        prefs.setSmsEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        Activity activity = open();
        clickEdit(activity);
        type(activity, R.id.etProfileContactNumber, "7709998888");
        clickEdit(activity);
        // Both conditions are awaited: the server has issued a code and the latest dialog is the
        // OTP dialog.
        TestBackend.waitFor(() -> server.lastOtp() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.etSmsOtp) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        EditText code = otp.findViewById(R.id.etSmsOtp);
        // A one-digit code is refused with a toast, and the dialog stays so it can be reused
        // below.
        code.setText("1");
        otp.findViewById(R.id.btnPositive).performClick();
        assertEquals(app.getString(R.string.msg_otp_wrong), ShadowToast.getTextOfLatestToast());
        // The incoming SMS fills the OTP field by itself, as the next assertion checks.
        receiveSms("Your verification code is " + server.lastOtp());
        assertEquals(server.lastOtp(), code.getText().toString());
        otp.findViewById(R.id.btnPositive).performClick();
        confirmPassword(activity, "secret1");
        TestBackend.waitFor(activity::isFinishing);
        assertEquals("7709998888", prefs.getContactNumber());
    }

    @Test
    public void galleryPictureIsCroppedAndSent() throws Exception {
        // The chooser's gallery button starts an ACTION_PICK request.
        Activity activity = openImageSource(R.id.btnGallery);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content URI is backed by the test picture's bytes so the activity can read
        // it.
        shadowOf(activity.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(TestBackend.PICTURE));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop request points at a local file holding a byte-for-byte copy of the picked
        // picture.
        assertArrayEquals(TestBackend.PICTURE,
                Files.readAllBytes(new File(crop.intent.getData().getPath()).toPath()));
        cropAndSave(activity, crop);
    }

    @Test
    public void cameraPictureIsCroppedAndSent() throws Exception {
        // The camera button asks for ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT URI.
        Activity activity = openImageSource(R.id.btnCamera);
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes into the file the FileProvider's URI stands for
        assertEquals("com.yella.driver", output.getAuthority());
        // Plays the camera by writing the picture into files/images under the URI's last path
        // segment.
        Files.write(new File(new File(app.getFilesDir(), "images"), output.getLastPathSegment())
                .toPath(), TestBackend.PICTURE);
        // No result data is passed, since the picture already sits at the output URI and the crop
        // request must reuse that URI.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(output, crop.intent.getData());
        cropAndSave(activity, crop);
    }

    /**
     * Grants both permissions, opens the screen in edit mode, taps the picture and then the given
     * chooser button; the caller reads the resulting started activity.
     */
    private Activity openImageSource(int button) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = open();
        clickEdit(activity);
        activity.findViewById(R.id.ivProfileImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return activity;
    }

    // plays the crop screen: writes the square picture where asked, then saves the profile
    private void cropAndSave(Activity activity, IntentForResult crop) throws Exception {
        // The crop request has to target the crop library's activity.
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), TestBackend.PICTURE);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // The picture has to be loaded into the view before the save is submitted.
        waitForPicture(activity);
        clickEdit(activity);
        confirmPassword(activity, "secret1");
        TestBackend.waitFor(activity::isFinishing);
        // After saving, the stored picture path names p1 under profile_pictures.
        assertTrue(prefs.getProfilePic().contains("profile_pictures/p1_"));
        // Reopening the screen has to load the picture from the stored path.
        waitForPicture(open());
    }

    // with the screen editing: a new first name, saved with the current password, is stored
    private void savesNewFirstName(Activity activity) {
        type(activity, R.id.etProfileFirstName, "Ahmad");
        clickEdit(activity);
        confirmPassword(activity, "secret1");
        TestBackend.waitFor(activity::isFinishing);
        assertEquals("Ahmad", prefs.getFirstName());
    }

    /**
     * Blocks until the profile image view reports a loaded picture.
     */
    private static void waitForPicture(Activity activity) {
        ImageView picture = activity.findViewById(R.id.ivProfileImage);
        TestBackend.waitFor(() -> TestBackend.showsLoadedPicture(picture));
    }

    private void receiveSms(String body) {
        // UTF-16BE gives the UCS-2 bytes, two per character.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // SMS-DELIVER from +15005550006, UCS-2 text
        String head = "0004" + "0B915100550500F6" + "0008" + "62101000000000"
                + String.format("%02X", text.length);
        // Each pair of hex digits in the header becomes one byte, and the text follows.
        byte[] pdu = new byte[head.length() / 2 + text.length];
        for (int i = 0; i < head.length() / 2; i++) {
            // Parses one two-digit hex pair into one byte.
            pdu[i] = (byte) Integer.parseInt(head.substring(2 * i, 2 * i + 2), 16);
        }
        System.arraycopy(text, 0, pdu, head.length() / 2, text.length);
        // The broadcast carries the PDU array and its 3gpp format in the extras an SMS_RECEIVED
        // intent uses.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"));
        TestBackend.waitFor(() -> true);
    }

    /**
     * Builds and fully starts a fresh ProfileActivity, then waits for it in ready().
     */
    private Activity open() {
        return ready(Robolectric.buildActivity(ProfileActivity.class).setup().get());
    }

    // the country list has come in and set the number's length
    private static Activity ready(Activity activity) {
        EditText phone = activity.findViewById(R.id.etProfileContactNumber);
        TestBackend.waitFor(() -> phone.getFilters().length > 0);
        return activity;
    }

    /**
     * A refused submit shows the message as a toast and opens no password dialog; the null check
     * covers a test where no dialog has been shown yet.
     */
    private void assertRefused(Activity activity, int message) {
        clickEdit(activity);
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The toolbar icon toggles into edit mode and, while editing, submits.
     */
    private static void clickEdit(Activity activity) {
        activity.findViewById(R.id.ivToolbarIcon).performClick();
    }

    /**
     * Assumes the latest dialog is the password dialog, types the password and confirms.
     */
    private static void confirmPassword(Activity activity, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDialogInput)).setText(password);
        dialog.findViewById(R.id.btnPositive).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * One overload reads a TextView from the activity and the other from a dialog.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
