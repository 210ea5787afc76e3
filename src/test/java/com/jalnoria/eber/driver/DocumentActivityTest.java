/*
 * Robolectric tests of DocumentActivity against the fake backend. Most tests sign in as a provider
 * with three documents and open the screen either from the drawer or not. They drive the rows and
 * the upload dialog as a user would: a touch on a row, a date picker, a typed number, a picture
 * from the gallery or camera delivered as an activity result, then Submit. Results are read back
 * from row texts, toasts, dialogs, the next started activity and the document-uploaded flag in
 * PreferenceHelper.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoria.eber.driver.parser.ResponseParser;
import com.jalnoria.eber.driver.utils.PreferenceHelper;
import com.yella.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RobolectricTestRunner;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/** Documents: the list, the upload dialog and its checks, Submit, back and logout. */
@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {

    private Application app;
    private PreferenceHelper preferences;
    /**
     * Replaced on each open call; the helpers below always act on the latest screen.
     */
    private DocumentActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        preferences = PreferenceHelper.getInstance(app);
        // Granted up front so the picture chooser opens without a permission request. One test
        // takes the camera permission back.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // registers through the app's parser, as the register screen does
    private void register(String body) {
        ResponseParser.getInstance().init(app);
        // Fails the test at once if the parser rejects the reply.
        assertTrue(ResponseParser.getInstance().parseProfile(TestBackend.post("providerregister",
                body), 3));
    }

    private void openAsP2(boolean fromDrawer) throws Exception {
        // This account's list has three documents, and the wait below holds until all three rows
        // are bound.
        TestBackend.signIn(app, "7707654321", "secret2");
        open(fromDrawer);
        TestBackend.waitFor(() -> list.getChildCount() == 3);
    }

    private void open(boolean fromDrawer) {
        // The extra decides what back does. With true the screen just finishes; with false it asks
        // to log out, as the last two tests show.
        Intent intent = new Intent(app, DocumentActivity.class)
                .putExtra("is_click_inside_drawer", fromDrawer);
        activity = Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.rcvDocumentList);
    }

    private String rowText(int position, int id) {
        TextView view = list.getChildAt(position).findViewById(id);
        // Hidden views read as null, so a missing expiry date or number can be checked with
        // assertNull.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private Dialog tapRow(int position) {
        // a second apart, so that taps on one row are not a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = list.getChildAt(position);
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up five pixels inside the row's top-left corner make one tap on that
            // row. The dialog it opens is then the latest one.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, action, row.getLeft() + 5,
                    row.getTop() + 5, 0));
        }
        return ShadowDialog.getLatestDialog();
    }

    private void pickExpiryDate(Dialog dialog) {
        dialog.findViewById(R.id.etExpireDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker counts months from 0, so month 4 is May and the field shows 2031-05-20.
        picker.getDatePicker().updateDate(2031, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> !picker.isShowing());
    }

    private void pickImage(Dialog dialog) throws IOException {
        dialog.findViewById(R.id.ivDocumentImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
        // A file URI makes ImageFileHelper.getRealPathFromUri return the path directly, with no
        // content query or copy.
        File file = new File(app.getFilesDir(), "licence.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(TestBackend.PICTURE);
        }
        // Delivers the gallery intent's result with the file URI, as if the picker had returned
        // it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    // plays the camera: it writes the photo into the file the FileProvider's URI stands for
    private void takePhoto(Dialog dialog) throws IOException {
        dialog.findViewById(R.id.ivDocumentImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The folder matches createImageFile's, which is where getUriFromPath maps a FileProvider
        // path back to a file.
        Files.write(new File(new File(app.getFilesDir(), "images"), output.getLastPathSegment())
                .toPath(), TestBackend.PICTURE);
        // No data comes back, so the app has to use the output file it chose.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    private void submit(Dialog dialog) {
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
    }

    // uploads the document at position with its number (and an expiry date when it has one)
    private void upload(int position, String code, boolean hasExpiry) throws IOException {
        Dialog dialog = tapRow(position);
        if (hasExpiry) {
            pickExpiryDate(dialog);
        }
        ((EditText) dialog.findViewById(R.id.etDocumentNumber)).setText(code);
        pickImage(dialog);
        submit(dialog);
        // The row shows the new number only after the server's reply has been applied, so this
        // wait covers the whole upload.
        TestBackend.waitFor(() -> ("Document number: " + code)
                .equals(rowText(position, R.id.tvDocumentUniqueCode)));
    }

    @Test
    public void listShowsProviderDocuments() throws Exception {
        openAsP2(true);
        assertEquals("Driving licence", rowText(0, R.id.tvDocumentName));
        assertEquals("Identity card", rowText(1, R.id.tvDocumentName));
        assertEquals("Insurance", rowText(2, R.id.tvDocumentName));
        // The uploaded mark is laid out but invisible before any upload.
        assertEquals(View.INVISIBLE,
                list.getChildAt(0).findViewById(R.id.ivDocumentUploaded).getVisibility());
    }

    @Test
    public void emptyListGoesStraightToDrawer() throws Exception {
        register("{first_name:'Rami',last_name:'Nasser',email:'rami@ride-app.example',"
                + "country_phone_code:'+962',phone:'791234567',password:'secret3'}");
        // Starts from 0, so the later assertion shows that the screen itself set the flag.
        preferences.putIsDocumentUploaded(0);
        open(false);
        // With no documents the screen moves straight on to the drawer and stores 1 as the
        // uploaded flag.
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainDrawerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, preferences.getDocumentUploaded());
    }

    @Test
    public void tapOpensUploadDialog() throws Exception {
        openAsP2(true);
        Dialog dialog = tapRow(1);
        assertTrue(dialog.isShowing());
        assertEquals("Identity card",
                ((TextView) dialog.findViewById(R.id.tvDocumentTitle)).getText().toString());
        // The identity card has no expiry, so its dialog hides the date field and shows only the
        // number.
        assertEquals(View.GONE, dialog.findViewById(R.id.etExpireDate).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tilDocumentNumber).getVisibility());
    }

    @Test
    public void missingDateCodeAndImageAreRefusedInTurn() throws Exception {
        openAsP2(true);
        Dialog dialog = tapRow(0);
        // Checks run in a fixed order: date, then number, then picture. Each refusal shows a toast
        // and keeps the dialog open with the fields entered so far.
        submit(dialog);
        assertEquals(app.getString(R.string.msg_plz_enter_document_expire_date),
                ShadowToast.getTextOfLatestToast());
        pickExpiryDate(dialog);
        assertEquals("2031-05-20",
                ((TextView) dialog.findViewById(R.id.etExpireDate)).getText().toString());
        submit(dialog);
        assertEquals(app.getString(R.string.msg_plz_enter_document_unique_code),
                ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.etDocumentNumber)).setText("DL-1");
        submit(dialog);
        assertEquals(app.getString(R.string.msg_plz_select_document_image),
                ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void fullUploadUpdatesRow() throws Exception {
        openAsP2(true);
        upload(0, "DL-777", true);
        assertEquals("Expiry date: 2031-05-20", rowText(0, R.id.tvDocumentExpireDate));
        assertEquals(View.VISIBLE,
                list.getChildAt(0).findViewById(R.id.ivDocumentUploaded).getVisibility());
        // Still 0 because the identity card, which is also required, is not uploaded yet.
        assertEquals(0, preferences.getDocumentUploaded());
        // editing it keeps the date, and its picture comes back from the server when reopened
        Dialog dialog = tapRow(0);
        ((EditText) dialog.findViewById(R.id.etDocumentNumber)).setText("DL-778");
        submit(dialog);
        TestBackend.waitFor(() -> "Document number: DL-778"
                .equals(rowText(0, R.id.tvDocumentUniqueCode)));
        assertEquals("Expiry date: 2031-05-20", rowText(0, R.id.tvDocumentExpireDate));
        open(true);
        TestBackend.waitFor(() -> list.getChildCount() == 3);
        // Reopening builds a fresh screen, and its row 0 dialog fetches the stored picture from
        // the backend.
        ImageView picture = tapRow(0).findViewById(R.id.ivDocumentImage);
        TestBackend.waitFor(() -> TestBackend.showsLoadedPicture(picture));
    }

    @Test
    public void cancelledDateDoesNotGoWithNextDocument() throws Exception {
        openAsP2(true);
        Dialog dialog = tapRow(0);
        pickExpiryDate(dialog);
        // The date picked for row 0 is discarded on Cancel, so row 1, which has no expiry, shows
        // none after its upload.
        dialog.findViewById(R.id.btnDialogDocumentCancel).performClick();
        upload(1, "ID-42", false);
        assertNull(rowText(1, R.id.tvDocumentExpireDate));
    }

    // an error page in place of the reply: the screen is given back
    @Test
    public void errorPageClosesUploadAndLogoutProgress() throws Exception {
        openAsP2(false);
        Dialog dialog = tapRow(1);
        ((EditText) dialog.findViewById(R.id.etDocumentNumber)).setText("ID-42");
        pickImage(dialog);
        // From here on every backend reply is an error page. The upload must still hide its
        // progress, and so must the logout that follows.
        TestBackend.serveErrorPages(app);
        submit(dialog);
        TestBackend.waitFor(() -> !TestBackend.progressShowing());
        // Opened from outside the drawer, back asks whether to log out. The positive button starts
        // logout with a progress dialog, which the error page must also close.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(TestBackend.progressShowing());
        TestBackend.waitFor(() -> !TestBackend.progressShowing());
    }

    // the picture needs the camera and storage; storage alone opens no chooser
    @Test
    public void pictureAsksForCameraAndStorage() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        openAsP2(true);
        tapRow(1).findViewById(R.id.ivDocumentImage).performClick();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        // Results come in request order, camera denied and storage granted, and the screen answers
        // with its permission notice dialog.
        activity.onRequestPermissionsResult(3, request.requestedPermissions, new int[] {
            PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.msg_permission_notification), ((TextView) ShadowDialog
                .getLatestDialog().findViewById(R.id.tvDialogMessage)).getText().toString());
    }

    @Test
    public void cameraPhotoIsUploaded() throws Exception {
        openAsP2(true);
        Dialog dialog = tapRow(1);
        ((EditText) dialog.findViewById(R.id.etDocumentNumber)).setText("ID-42");
        takePhoto(dialog);
        submit(dialog);
        TestBackend.waitFor(() -> "Document number: ID-42"
                .equals(rowText(1, R.id.tvDocumentUniqueCode)));
    }

    @Test
    public void submitGoesOnOnlyWhenAllRequiredAreUploaded() throws Exception {
        openAsP2(true);
        // Before any upload, Submit only shows the upload-all toast and stays on the screen.
        activity.findViewById(R.id.btnSubmitDocument).performClick();
        assertEquals(app.getString(R.string.msg_upload_all_document),
                ShadowToast.getTextOfLatestToast());
        upload(0, "DL-777", true);
        upload(1, "ID-42", false);
        // Rows 0 and 1 are the required ones: with both uploaded the flag is 1 while Insurance is
        // still empty.
        assertEquals(1, preferences.getDocumentUploaded());
        activity.findViewById(R.id.btnSubmitDocument).performClick();
        assertEquals(MainDrawerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOutsideDrawerAsksAndLogsOut() throws Exception {
        openAsP2(false);
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Logout from here ends on SignInActivity, whereas the admin alert's logout goes to
        // MainActivity.
        assertEquals(SignInActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(preferences.getSessionToken());
    }

    @Test
    public void backFromDrawerJustCloses() throws Exception {
        openAsP2(true);
        activity.onBackPressed();
        // Opened from the drawer, back shows no confirmation and the screen finishes.
        assertTrue(activity.isFinishing());
    }
}
