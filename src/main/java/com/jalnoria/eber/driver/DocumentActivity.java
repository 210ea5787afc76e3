/*
 * Shows the driver's required documents, fetched from the server, and lets the driver open one in
 * a dialog, attach a photo from the camera or gallery, enter an expiry date and unique code where
 * the document needs them, and upload it. onCreate calls fetchDocuments, and its reply arrives in
 * onResponse, which fills the shared documents list. A tap on a row records selectedPosition and
 * opens showDocumentDialog. Submitting calls uploadDocument, and that reply rewrites the entry at
 * selectedPosition. Images come through showImageSourceDialog, which first makes sure camera and
 * storage permission are granted; camera and gallery results then reach onActivityResult and set
 * picUri, pictureData and the preview. expiredDate is reset after each submit or cancel, while
 * pictureData is reset when an upload reply is parsed.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.adapter.DocumentAdapter;
import com.jalnoria.eber.driver.components.AutoStartDialog;
import com.jalnoria.eber.driver.components.ImageSourceDialog;
import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.TwoButtonDialog;
import com.jalnoria.eber.driver.interfaces.OnItemClickListener;
import com.jalnoria.eber.driver.interfaces.RecyclerItemClickListener;
import com.jalnoria.eber.driver.models.ProviderDocument;
import com.jalnoria.eber.driver.parser.FormPostTask;
import com.jalnoria.eber.driver.parser.JsonRequestTask;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.ImageFileHelper;
import com.soundcloud.android.crop.Crop;
import com.yella.driver.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentActivity extends BaseActivity {

    /**
     * Read from the launching intent's "is_click_inside_drawer" extra; decides whether back simply
     * closes the screen or offers to log out.
     */
    private boolean isOpenedFromDrawer;
    private ImageSourceDialog sourceChooserDialog;
    private TwoButtonDialog logoutDialog;
    private MyFontButton submitButton;
    private RecyclerView documentList;
    private LinearLayout documentListLayout;
    private FrameLayout noDocumentLayout;
    /**
     * Creates image files for the camera and converts between content URIs and file paths for
     * camera and gallery results.
     */
    public ImageFileHelper imageHelper;
    /**
     * URI of the last image from the camera or gallery; it is saved and restored with the instance
     * state, so a camera result can still be handled if the activity is recreated while the camera
     * app is open.
     */
    private Uri picUri;
    /**
     * Backing list the adapter is built on; parseDocumentsResponse fills it and
     * parseUploadResponse edits the entry at selectedPosition, each followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ProviderDocument> documents;
    private DocumentAdapter documentAdapter;
    /**
     * The per-document upload dialog; showDocumentDialog builds a new one only when none is
     * showing, so at most one is open at a time.
     */
    private Dialog documentDialog;
    private AutoStartDialog permissionDialog;
    /**
     * Expiry text in utcFormat, sent as expired_date; empty means none chosen. Set by the date
     * picker or seeded from the stored document, and reset to empty after a submit or cancel.
     */
    private String expiredDate;
    private ImageView documentImage;
    /**
     * Row of the document being edited; the upload reply is written into this entry, so it must
     * still point at the same row when the reply arrives.
     */
    private int selectedPosition = 0;
    /**
     * Picture URL of the document shown in the dialog, compared on submit to decide whether a new
     * image is required.
     */
    private String documentUrl = "";
    private MyFontEdittextView documentNumberField, expireDateField;
    private TextInputLayout documentNumberLayout;
    private MyAppTitleFontTextView documentTitle;
    /**
     * Local file path of the newly chosen image, sent as pictureData; empty until a camera or
     * gallery result arrives, and cleared whenever an upload reply is parsed.
     */
    private String pictureData = "";

    /**
     * The chosen image comes back to onActivityResult under request code 4 and is handled by
     * handlePickedImage.
     */
    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, 4);
    }

    /**
     * Makes an empty image file and passes its URI in EXTRA_OUTPUT, so the camera app writes the
     * photo there; the result returns under request code 5 and handleCapturedImage reads picUri
     * instead of the result intent.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When shouldUseFileProvider is true, a FileProvider content URI, with the package name as
        // authority, is used and the camera app is granted read and write access to it; otherwise
        // a plain file URI is passed.
        if (AppUtils.shouldUseFileProvider()) {
            picUri = FileProvider.getUriForFile(this,
                    getPackageName(), imageHelper.createImageFile());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            picUri = Uri.fromFile(imageHelper.createImageFile());
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        startActivityForResult(intent, 5);
    }

    /**
     * picUri still holds the EXTRA_OUTPUT location; its path is turned back into a URI by the
     * helper, and the real file path of that URI becomes pictureData for the upload.
     */
    private void handleCapturedImage() {
        picUri = imageHelper.getUriFromPath(picUri.getPath());
        pictureData = imageHelper.getRealPathFromUri(picUri);
        showPreview(picUri);
    }

    /**
     * Sends the stored provider id and session token; the progress dialog shown next is hidden in
     * parseDocumentsResponse. A JSONException can only come from building the body, and it is only
     * logged.
     */
    private void fetchDocuments() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("provider_id", preferenceHelper.getProviderId());
            jsonObject.accumulate("token", preferenceHelper.getSessionToken());
            // Service code 24 routes the response to parseDocumentsResponse in onResponse.
            new JsonRequestTask(this, "https://api.example/getproviderdocument", jsonObject, 24,
                    this, "POST");
            AppUtils.showCustomProgressDialog(this,
                    getResources().getString(R.string.msg_waiting_for_get_documents), false, null);
        } catch (JSONException e) {
            AppLogger.logException("DocumentActivity", e);
        }
    }

    /**
     * Explains why camera access is needed. The positive button requests both permissions again
     * with request code 3, so the answer comes back through onRequestPermissionsResult to
     * handlePermissionResult. The guard stops a second dialog being stacked on one already
     * showing.
     */
    private void showCameraPermissionDialog() {
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = new AutoStartDialog(this,
                    getResources().getString(R.string.msg_reason_for_camera_permission),
                    getString(R.string.text_i_am_sure),
                    getString(R.string.text_re_try)) {
                @Override
                public void onPositiveClick() {

                    final String[] permissions = {Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(
                            DocumentActivity.this, permissions,
                            3);
                    dismissPermissionDialog();
                }

                @Override
                public void onNegativeClick() {
                    dismissPermissionDialog();
                }
            };
            permissionDialog.show();
        }
    }

    /**
     * Nulling the field lets the next show call build a fresh dialog.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * A tap stores the position in selectedPosition before opening the dialog, so the later upload
     * reply updates the right row; long presses do nothing.
     */
    private void setupDocumentList() {
        documents = new ArrayList<>();
        documentList = findViewById(R.id.rcvDocumentList);
        documentList.setLayoutManager(new LinearLayoutManager(this));
        documentAdapter = new DocumentAdapter(this, documents);
        documentList.setAdapter(documentAdapter);

        documentList.addOnItemTouchListener(new RecyclerItemClickListener(this, documentList,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        selectedPosition = position;
                        showDocumentDialog(position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));
    }

    /**
     * The calendar starts at today and is reused for the chosen date. The picker's own OK button
     * is replaced by one that reads the picker directly.
     */
    private void showExpiryDatePicker() {

        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            }
        };

        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, onDateSetListener,
                year, month,
                day);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getResources().getString(R.string.text_select),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // expireDateField belongs to the document dialog, so nothing is written
                        // unless that dialog exists.
                        if (documentDialog != null && datePickerDialog.isShowing()) {
                            // Calendar.MONTH and DatePicker.getMonth both count from zero, so the
                            // month is copied without adjustment; for example, March is 2 in both.
                            calendar.set(Calendar.YEAR, datePickerDialog.getDatePicker().getYear());
                            calendar.set(Calendar.MONTH, datePickerDialog.getDatePicker().getMonth());
                            calendar.set(Calendar.DAY_OF_MONTH,
                                datePickerDialog.getDatePicker().getDayOfMonth());
                            // The field shows dateFormat, while expiredDate keeps utcFormat for
                            // the upload. The two strings can differ for the same day.
                            expireDateField.setText(parseContent.dateFormat.format(calendar.getTime()));
                            expiredDate = parseContent.utcFormat.format(calendar.getTime());

                        }
                    }
                });
        // One second before now, so today stays selectable while every earlier day is blocked.
        long minDate = System.currentTimeMillis() - 1000;
        datePickerDialog.getDatePicker().setMinDate(minDate);
        datePickerDialog.show();
    }

    /**
     * On success the cropped output is previewed; on Crop.RESULT_ERROR its message is shown in a
     * toast; any other result, such as a cancel, does nothing.
     */
    private void handleCropResult(int result, Intent data) {

        if (result == RESULT_OK) {
            AppLogger.log("RegisterActivity", "Handle crop");
            showPreview(Crop.getOutput(data));
        } else if (result == Crop.RESULT_ERROR) {
            Toast.makeText(DocumentActivity.this,
                Crop.getError(data).getMessage(),
                Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getBitmap decodes the image only to check that it can be read; its result is discarded, and
     * an IOException skips the preview. Glide draws only while the document dialog is open, scaled
     * to 200 by 200.
     */
    private void showPreview(Uri imageUri) {

        try {
            MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            if (documentDialog != null && documentDialog.isShowing()) {
                Glide.with(DocumentActivity.this)
                    .load(imageUri)
                    .error(R.drawable.ellipse)
                    .override(200, 200)
                    .into(documentImage);
            }

        } catch (IOException e) {
            AppLogger.logException("RegisterActivity", e);
        }
    }

    /**
     * expired_date is added only when not empty, so a document without an expiry sends no such
     * key. The progress dialog shown here is hidden in parseUploadResponse whatever the outcome of
     * the parse.
     */
    private void uploadDocument(String expiredDate, String uniqueCode, String documentId) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            hashMap.put("pictureData", pictureData);
            hashMap.put("document_id", documentId);
            hashMap.put("token", preferenceHelper.getSessionToken());
            hashMap.put("provider_id", preferenceHelper.getProviderId());
            hashMap.put("unique_code", uniqueCode);
            if (!TextUtils.isEmpty(expiredDate)) {
                hashMap.put("expired_date", expiredDate);
            }

            AppUtils.showCustomProgressDialog(this,
                getResources().getString(R.string.msg_waiting_for_upload_document),
                false, null);
            // Service code 25 routes the response to parseUploadResponse in onResponse.
            new FormPostTask(this, "https://api.example/uploaddocument", hashMap, 25,
                this, null);
        } catch (Exception e) {
            AppLogger.logException("DocumentActivity", e);
        }
    }

    /**
     * Index 0 is CAMERA and index 1 is READ_EXTERNAL_STORAGE, the order they were requested in.
     * Both must be granted to open the chooser.
     */
    private void handlePermissionResult(int[] grantResults) {
        // Both entries are read without a length check; the caller passes the array on only when
        // it is not empty.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED
            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            showImageSourceDialog();
        } else {
            // Camera denial is checked before storage denial. shouldShowRequestPermissionRationale
            // returns false once the user has chosen not to be asked again, and in that case only
            // the app settings screen can grant it, so the settings dialog is shown instead of the
            // explanation.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(DocumentActivity.this,
                    Manifest.permission.CAMERA)) {
                    showCameraPermissionDialog();
                } else {
                    dismissPermissionDialog();
                    showSettingsPermissionDialog(3);
                }
            } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(DocumentActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showCameraPermissionDialog();
                } else {
                    dismissPermissionDialog();
                    showSettingsPermissionDialog(3);
                }
            }
        }
    }

    /**
     * Each call builds a fresh dialog and rebinds the view fields, which the date picker,
     * showPreview and the submit check all use.
     */
    private void showDocumentDialog(int position) {
        if (documentDialog == null || !documentDialog.isShowing()) {
            final ProviderDocument document = documents.get(position);
            documentDialog = new Dialog(this);
            documentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            documentDialog.setContentView(R.layout.dialog_document_upload);
            documentImage = documentDialog.findViewById(R.id.ivDocumentImage);
            documentNumberField = documentDialog.findViewById(R.id.etDocumentNumber);
            expireDateField = documentDialog.findViewById(R.id.etExpireDate);
            documentNumberLayout = documentDialog.findViewById(R.id.tilDocumentNumber);
            documentTitle = documentDialog.findViewById(R.id.tvDocumentTitle);

            documentTitle.setText(document.getName());
            documentUrl = document.getDocumentPicture();
            // Shows the stored picture, with the same drawable as placeholder and error image when
            // there is none or it fails to load.
            Glide.with(DocumentActivity.this)
                .load(document.getDocumentPicture())
                .dontAnimate()
                .error(R.drawable.ellipse)
                .override(200, 200)
                .placeholder(R.drawable.ellipse)
                .into(documentImage);
            // The expiry field and the unique code layout are shown only for documents that need
            // them.
            if (document.isExpiredDate()) {
                expireDateField.setVisibility(View.VISIBLE);
                expireDateField.setText(document.getExpiredDate());
                // Seeds expiredDate with the stored day, in the format the upload sends, so an
                // unchanged expiry passes validation.
                try {
                    expiredDate = parseContent.utcFormat.format(
                        parseContent.dateFormat.parse(document.getExpiredDate()));
                } catch (ParseException e) {
                    // no expiry stored yet
                    expiredDate = "";
                }
            }
            if (document.isUniqueCode()) {
                documentNumberLayout.setVisibility(View.VISIBLE);
                documentNumberField.setText(document.getUniqueCode());
            }

            documentDialog.findViewById(R.id.btnDialogDocumentSubmit)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks run in this order: expiry, unique code, image. The first one that
                        // fails shows a toast and leaves the dialog open. The image check passes
                        // if a new picture was picked or the document already has one on the
                        // server.
                        if (TextUtils.isEmpty(expiredDate) && document.isExpiredDate()) {
                            AppUtils.showToast(getResources().getString(
                                R.string.msg_plz_enter_document_expire_date),
                                DocumentActivity.this);
                        } else if (TextUtils
                            .isEmpty(documentNumberField.getText().toString().trim())
                            && document.isUniqueCode()) {
                            AppUtils.showToast(getResources().getString(
                                R.string.msg_plz_enter_document_unique_code),
                                DocumentActivity.this);
                        } else if (TextUtils.isEmpty(pictureData)
                            && documentUrl.equals(parseContent.imageHost())) {
                            // a bare base URL means no image has been uploaded for this document yet
                            AppUtils.showToast(getResources().
                                    getString(R.string.msg_plz_select_document_image),
                                DocumentActivity.this);
                        } else {
                            // The dialog closes before the upload starts; expiredDate is passed as
                            // an argument before the field is cleared, so the request keeps the
                            // chosen date.
                            documentDialog.dismiss();
                            uploadDocument(expiredDate, documentNumberField.getText().toString(),
                                document.getId());
                            expiredDate = "";
                        }
                    }
                });

            documentDialog.findViewById(R.id.btnDialogDocumentCancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        documentDialog.dismiss();
                        // a date picked for this document must not go with the next one
                        expiredDate = "";
                    }
                });
            // Starts the permission check, and then the camera or gallery chooser.
            documentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImageSourceDialog();
                }
            });

            expireDateField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showExpiryDatePicker();
                }
            });

            // Stretches the dialog to full width; setCancelable(false) stops back or an outside
            // tap from closing it, so only Cancel or Submit do.
            final WindowManager.LayoutParams param = documentDialog.getWindow().getAttributes();
            param.width = WindowManager.LayoutParams.MATCH_PARENT;
            documentDialog.getWindow().setAttributes(param);
            documentDialog.setCancelable(false);
            documentDialog.show();
        }
    }

    /**
     * A null intent, as when the user backs out of the gallery, is ignored. The picked URI is
     * resolved to a file path, turned back into a URI and resolved again, so picUri and
     * pictureData end in the same forms the camera path gives.
     */
    private void handlePickedImage(Intent data) {
        if (data != null) {
            picUri = data.getData();
            String imagePath = imageHelper.getRealPathFromUri(picUri);
            picUri = imageHelper.getUriFromPath(imagePath);
            pictureData = imageHelper.getRealPathFromUri(picUri);
            showPreview(picUri);
        }
    }

    /**
     * The positive button opens the app settings through startActivityForResult with the given
     * code; when the user returns, onActivityResult case 3 calls showImageSourceDialog, which
     * checks the permissions again. The negative button closes every activity in the task via
     * finishAffinity.
     */
    private void showSettingsPermissionDialog(final int permissionRequest) {
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = new AutoStartDialog(this,
                getResources().getString(
                    R.string.msg_permission_notification),
                getResources().getString(R.string.text_exit_caps),
                getResources().getString(
                    R.string.text_settings)) {
                @Override
                public void onPositiveClick() {
                    dismissPermissionDialog();
                    startActivityForResult(createAppSettingsIntent(),
                        permissionRequest);
                }

                @Override
                public void onNegativeClick() {
                    dismissPermissionDialog();
                    finishAffinity();
                }
            };
            permissionDialog.show();
        }
    }

    /**
     * pictureData is cleared first, so the chosen file is dropped even when the reply fails. On
     * success the picture URL is rebuilt as imageHost plus the returned document_picture. Expiry
     * and unique code are copied, or set to empty when the reply lacks them, and the
     * is_document_uploaded flag checked by the submit button is saved.
     */
    private void parseUploadResponse(String response) {
        pictureData = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                documents.get(selectedPosition).setDocumentPicture(
                    parseContent.imageHost() + jsonObject.getString("document_picture"));
                documents.get(selectedPosition).setIsUploaded(jsonObject.getInt("is_uploaded"));

                if (!TextUtils.isEmpty(jsonObject.optString("expired_date"))) {
                    // The UTC zone set here stays on utcFormat for every later parse or format
                    // through it, including the expiry date built in showExpiryDatePicker.
                    parseContent.utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // Turns the server's UTC expiry text back into the display format used by the
                    // list and the dialog field.
                    documents.get(selectedPosition).setExpiredDate(parseContent.dateFormat.format(
                        parseContent.utcFormat.parse(jsonObject.getString("expired_date"))));
                } else {
                    documents.get(selectedPosition).setExpiredDate("");
                }

                if (!TextUtils.isEmpty(jsonObject.optString("unique_code"))) {
                    documents.get(selectedPosition)
                        .setUniqueCode(jsonObject.getString("unique_code"));
                } else {
                    documents.get(selectedPosition).setUniqueCode("");
                }

                documentAdapter.notifyDataSetChanged();
                preferenceHelper
                    .putIsDocumentUploaded(jsonObject.getInt("is_document_uploaded"));

                AppUtils.hideCustomProgressDialog();
            } else {
                AppUtils.hideCustomProgressDialog();
            }
        } catch (JSONException | ParseException e) {
            AppUtils.hideCustomProgressDialog();
            AppLogger.logException("DocumentActivity", e);
        }
    }

    /**
     * parseDocuments fills the documents list. An empty list after a successful parse means
     * nothing needs uploading, so the uploaded flag is set to 1 and the main drawer opens
     * directly. A failed parse hides the list and shows the no-document message.
     */
    private void parseDocumentsResponse(String response) {

        if (parseContent.parseDocuments(response, documents, true)) {
            documentListLayout.setVisibility(View.VISIBLE);
            noDocumentLayout.setVisibility(View.GONE);
            if (documents.size() == 0) {
                preferenceHelper.putIsDocumentUploaded(1);
                openMainDrawer();
            } else {
                documentAdapter.notifyDataSetChanged();
            }
            AppUtils.hideCustomProgressDialog();
        } else {
            documentListLayout.setVisibility(View.GONE);
            noDocumentLayout.setVisibility(View.VISIBLE);
            AppUtils.hideCustomProgressDialog();
        }
    }

    /**
     * On success the server message is shown, the sign-in screen opens and the session token is
     * cleared. Otherwise the error is shown from error_code; a malformed reply is only logged.
     */
    private void parseLogoutResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                AppUtils.hideCustomProgressDialog();

                AppUtils.showMessageToast(jsonObject
                    .getString("message"), DocumentActivity.this);
                openSignIn();
                preferenceHelper.putSessionToken(null);
            } else {
                AppUtils.hideCustomProgressDialog();
                AppUtils.showErrorToast(jsonObject.
                    getString("error_code"), this);
            }
        } catch (JSONException e) {
            AppUtils.hideCustomProgressDialog();
            AppLogger.logException("MainDrawerActivity", e);
        }
    }

    /**
     * Empty replies are ignored entirely, which leaves any progress dialog on screen. Code 9 is
     * handled as the logout reply.
     */
    @Override
    public void onResponse(String response, int serviceCode) {
        if (!TextUtils.isEmpty(response)) {
            switch (serviceCode) {
                case 9:
                    AppLogger.log("LOG_OUT", response);
                    parseLogoutResponse(response);
                    break;
                case 24:
                    AppLogger.log("GET_PROVIDER_DOCUMENT", response);
                    parseDocumentsResponse(response);
                    break;
                case 25:
                    AppLogger.log("UPLOAD_DOCUMENT", response);
                    parseUploadResponse(response);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the internet dialog while offline and dismisses it when the connection returns.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    /**
     * Same pattern for the location provider, with the GPS dialog.
     */
    @Override
    public void onLocationProviderChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onAdminApproved() {
        returnToMainDrawer();
    }

    @Override
    public void onAdminDeclined() {
        resetSessionState();
    }

    /**
     * A new dialog is built on each call; only the positive button logs out.
     */
    protected void showLogoutDialog() {
        logoutDialog = new TwoButtonDialog(this,
            getString(R.string.text_logout),
            getString(R.string.msg_are_you_sure),
            getString(R.string.text_yes),
            getString(R.string.text_no)) {
            @Override
            public void onPositiveClick() {
                logoutDialog.dismiss();
                logout(DocumentActivity.this);
            }

            @Override
            public void onNegativeClick() {
                logoutDialog.dismiss();
            }
        };
        logoutDialog.show();
    }

    /**
     * Request 5 is handled only on RESULT_OK. Request 4 is passed on whatever the result code, and
     * relies on the null check in handlePickedImage. Request 3 is the return from the app settings
     * screen, and reopens the chooser, which checks permissions again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                if (resultCode == RESULT_OK) {
                    handleCapturedImage();
                }
                break;
            case 4:
                handlePickedImage(data);
                break;
            case Crop.REQUEST_CROP:
                handleCropResult(resultCode, data);
                break;
            case 3:
                showImageSourceDialog();
                break;
            default:
                break;
        }
    }

    /**
     * When the screen was opened from the drawer, back closes it with a slide animation; otherwise
     * back offers to log out instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (isOpenedFromDrawer) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            showLogoutDialog();
        }
    }

    /**
     * Continues to the main drawer only when the stored flag equals 1; that flag is set from
     * upload replies, or when the server lists no documents.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmitDocument:
                if (preferenceHelper.getDocumentUploaded() == 1) {
                    openMainDrawer();
                } else {
                    AppUtils.showToast(getResources().
                        getString(R.string.msg_upload_all_document), this);
                }
                break;
            default:

                break;
        }
    }

    /**
     * imageHelper and the list are set up before fetchDocuments, so the adapter and helper exist
     * before the reply or any image result arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        initToolbar();
        showToolbarTitle(getResources().getString(R.string.text_Document));
        submitButton = findViewById(R.id.btnSubmitDocument);
        documentListLayout = findViewById(R.id.llDocumentList);
        noDocumentLayout = findViewById(R.id.flNoDocumentMsg);
        submitButton.setOnClickListener(this);
        imageHelper = new ImageFileHelper(this);
        setupDocumentList();
        fetchDocuments();

        // isOpenedFromDrawer stays false unless the extra is present and true.
        if (getIntent() != null) {

            isOpenedFromDrawer = getIntent().getExtras()
                .getBoolean("is_click_inside_drawer");
        }
    }

    /**
     * An empty grantResults array, which Android gives when the request is interrupted, is
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
            permissions,
            grantResults);
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 3:
                    handlePermissionResult(grantResults);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Restores the camera output URI, so handleCapturedImage can still read it after recreation.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        picUri = savedInstanceState.getParcelable("picUri");
    }

    /**
     * Listeners are registered again on each resume, so this screen receives connectivity and
     * approval events while it is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    /**
     * picUri is stored before the superclass saves its own state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("picUri", picUri);
        super.onSaveInstanceState(outState);
    }

    /**
     * If either permission is missing, both are requested with code 3 and the answer goes to
     * handlePermissionResult, which reopens this method once both are granted. Otherwise a new
     * chooser dialog is shown.
     */
    protected void showImageSourceDialog() {
        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this,
            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            final String[] permissions = {Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissions,
                3);

        } else {
            sourceChooserDialog = new ImageSourceDialog(this) {
                @Override
                public void onCameraClick() {
                    sourceChooserDialog.dismiss();
                    openCamera();
                }

                @Override
                public void onGalleryClick() {
                    sourceChooserDialog.dismiss();
                    openGallery();
                }
            };
            sourceChooserDialog.show();
        }
    }
}
