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

    private static final String SENDER = "+15005550006";
    private static final byte[] PICTURE = TestBackend.PICTURE;
    private Application app;
    private StubServer server;
    private PreferenceHelper prefs;

    // signed in as p1 the way the sign-in screen stores a profile
    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestBackend.start(app);
        prefs = PreferenceHelper.getInstance(app);
        prefs.putTwilioNumber(SENDER);
        TestBackend.signIn(app);
    }

    @Test
    public void showsStoredProfile() {
        Activity a = open();
        assertEquals("Ahmed Karim", text(a, R.id.tvProfileFirstName));
        assertEquals("+964", text(a, R.id.tvProfileCountryCode));
        assertEquals("7701234567", text(a, R.id.etProfileContactNumber));
        assertEquals("ahmed.driver@ride-app.example", text(a, R.id.etProfileEmail));
        assertTrue(((RadioButton) a.findViewById(R.id.rbProfileMale)).isChecked());
        assertFalse(a.findViewById(R.id.etProfileFirstName).isEnabled());
    }

    @Test
    public void editsAndSaves() {
        prefs.putGender("");
        Activity a = open();
        clickEdit(a);
        type(a, R.id.etProfileFirstName, "Ahmad");
        type(a, R.id.etProfileBio, "Night shifts");
        type(a, R.id.etProfileAddress, "12 Rasheed Street");
        type(a, R.id.etProfileZipCode, "10001");
        clickEdit(a);
        confirmPassword(a, "secret1");
        TestBackend.waitFor(a::isFinishing);
        assertEquals("Ahmad", prefs.getFirstName());
        assertEquals("Night shifts", prefs.getBio());
        assertEquals("12 Rasheed Street", prefs.getAddress());
        assertEquals("10001", prefs.getZipCode());
        assertEquals("Male", prefs.getGender());
    }

    @Test
    public void refusesBadInputAndWrongCurrentPassword() {
        Activity a = open();
        clickEdit(a);
        type(a, R.id.etProfileFirstName, "");
        assertRefused(a, R.string.msg_enter_name);
        type(a, R.id.etProfileFirstName, "Ahmed");
        type(a, R.id.etNewPassword, "secret9");
        type(a, R.id.etConfirmPassword, "secret8");
        assertRefused(a, R.string.msg_incorrect_confirm_password);
        type(a, R.id.etNewPassword, "");
        type(a, R.id.etProfileContactNumber, "77012");
        assertRefused(a, R.string.msg_enter_valid_number);
        type(a, R.id.etProfileContactNumber, "7701234567");
        clickEdit(a);
        confirmPassword(a, "wrong");
        TestBackend.waitFor(() -> app.getString(R.string.error_code_107)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    // a driver of a country the list doesn't hold: no length to check the number against
    @Test
    public void savesNumberOfCountryMissingFromList() {
        prefs.putCountryPhoneCode("+962");
        Activity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestBackend.waitFor(() -> !TestBackend.progressShowing());
        clickEdit(a);
        savesNewFirstName(a);
    }

    // the screen turned after the camera was chosen comes back editing, and its tick still saves
    @Test
    public void savesAfterTurningWhileEditing() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class)
                .setup();
        clickEdit(screen.get());
        screen.get().findViewById(R.id.ivProfileImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
        savesNewFirstName(ready(screen.recreate().get()));
    }

    // the picture needs both the camera and storage; storage alone opens no chooser
    @Test
    public void pictureAsksForCameraAndStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity a = open();
        clickEdit(a);
        a.findViewById(R.id.ivProfileImage).performClick();
        PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        a.onRequestPermissionsResult(3, request.requestedPermissions, new int[] {
            PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.msg_permission_notification),
                text(ShadowDialog.getLatestDialog(), R.id.tvDialogMessage));
    }

    @Test
    public void newPhoneIsVerifiedByOtpFromSms() {
        prefs.setSmsEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        Activity a = open();
        clickEdit(a);
        type(a, R.id.etProfileContactNumber, "7709998888");
        clickEdit(a);
        TestBackend.waitFor(() -> server.lastOtp() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.etSmsOtp) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        EditText code = otp.findViewById(R.id.etSmsOtp);
        code.setText("1");
        otp.findViewById(R.id.btnPositive).performClick();
        assertEquals(app.getString(R.string.msg_otp_wrong), ShadowToast.getTextOfLatestToast());
        receiveSms("Your verification code is " + server.lastOtp());
        assertEquals(server.lastOtp(), code.getText().toString());
        otp.findViewById(R.id.btnPositive).performClick();
        confirmPassword(a, "secret1");
        TestBackend.waitFor(a::isFinishing);
        assertEquals("7709998888", prefs.getContactNumber());
    }

    @Test
    public void galleryPictureIsCroppedAndSent() throws Exception {
        Activity a = openImageSource(R.id.btnGallery);
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(a.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(PICTURE));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertArrayEquals(PICTURE, Files.readAllBytes(new File(crop.intent.getData().getPath()).toPath()));
        cropAndSave(a, crop);
    }

    @Test
    public void cameraPictureIsCroppedAndSent() throws Exception {
        Activity a = openImageSource(R.id.btnCamera);
        IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes into the file the FileProvider's URI stands for
        assertEquals("com.yella.driver", output.getAuthority());
        Files.write(new File(new File(app.getFilesDir(), "images"), output.getLastPathSegment())
                .toPath(), PICTURE);
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(output, crop.intent.getData());
        cropAndSave(a, crop);
    }

    private Activity openImageSource(int button) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity a = open();
        clickEdit(a);
        a.findViewById(R.id.ivProfileImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return a;
    }

    // plays the crop screen: writes the square picture where asked, then saves the profile
    private void cropAndSave(Activity a, IntentForResult crop) throws Exception {
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), PICTURE);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        waitForPicture(a);
        clickEdit(a);
        confirmPassword(a, "secret1");
        TestBackend.waitFor(a::isFinishing);
        assertTrue(prefs.getProfilePic().contains("profile_pictures/p1_"));
        waitForPicture(open());
    }

    // with the screen editing: a new first name, saved with the current password, is stored
    private void savesNewFirstName(Activity a) {
        type(a, R.id.etProfileFirstName, "Ahmad");
        clickEdit(a);
        confirmPassword(a, "secret1");
        TestBackend.waitFor(a::isFinishing);
        assertEquals("Ahmad", prefs.getFirstName());
    }

    private static void waitForPicture(Activity a) {
        ImageView picture = a.findViewById(R.id.ivProfileImage);
        TestBackend.waitFor(() -> TestBackend.showsLoadedPicture(picture));
    }

    private void receiveSms(String body) {
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // SMS-DELIVER from +15005550006, UCS-2 text
        String head = "0004" + "0B915100550500F6" + "0008" + "62101000000000"
                + String.format("%02X", text.length);
        byte[] pdu = new byte[head.length() / 2 + text.length];
        for (int i = 0; i < head.length() / 2; i++) {
            pdu[i] = (byte) Integer.parseInt(head.substring(2 * i, 2 * i + 2), 16);
        }
        System.arraycopy(text, 0, pdu, head.length() / 2, text.length);
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"));
        TestBackend.waitFor(() -> true);
    }

    private Activity open() {
        return ready(Robolectric.buildActivity(ProfileActivity.class).setup().get());
    }

    // the country list has come in and set the number's length
    private static Activity ready(Activity a) {
        EditText phone = a.findViewById(R.id.etProfileContactNumber);
        TestBackend.waitFor(() -> phone.getFilters().length > 0);
        return a;
    }

    private void assertRefused(Activity a, int message) {
        clickEdit(a);
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    private static void clickEdit(Activity a) {
        a.findViewById(R.id.ivToolbarIcon).performClick();
    }

    private static void confirmPassword(Activity a, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDialogInput)).setText(password);
        dialog.findViewById(R.id.btnPositive).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
