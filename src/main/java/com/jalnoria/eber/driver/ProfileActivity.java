/*
 * Shows the driver's stored profile, lets the driver edit it, and sends the changes to the server.
 * Fields start read-only and are filled from preferenceHelper. The toolbar icon first switches on
 * edit mode, then validates on the next tap. A changed phone number may need an SMS code first:
 * permission check, sendVerificationOtp, onResponse, the code dialog. Saving may also ask for the
 * current password in confirmAndUpdate, then submitProfileUpdate posts the form. Picture picking
 * runs through a permission check, a camera or gallery pick and a square crop. Activity request
 * codes 3–6 and service codes 11, 34 and 37 route results through onActivityResult,
 * onRequestPermissionsResult and onResponse.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.components.AutoStartDialog;
import com.jalnoria.eber.driver.components.CustomCircularProgressView;
import com.jalnoria.eber.driver.components.ImageSourceDialog;
import com.jalnoria.eber.driver.components.InputDialog;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.MyFontTextViewMedium;
import com.jalnoria.eber.driver.components.OtpDialog;
import com.jalnoria.eber.driver.interfaces.ResponseCallback;
import com.jalnoria.eber.driver.models.Country;
import com.jalnoria.eber.driver.parser.FormPostTask;
import com.jalnoria.eber.driver.parser.JsonRequestTask;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.ImageFileHelper;
import com.soundcloud.android.crop.Crop;
import com.yella.driver.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ResponseCallback lets each JsonRequestTask or FormPostTask started here report back
 * to onResponse, tagged with the service code it was given: 11 for the profile update, 34 for
 * phone verification and 37 for the country list.
 */
public class ProfileActivity extends BaseActivity implements ResponseCallback {

    private MyFontEdittextView firstNameEdit;
    private MyFontEdittextView bioEdit;
    private MyFontEdittextView emailEdit;
    private MyFontEdittextView newPasswordEdit;
    private MyFontEdittextView confirmPasswordEdit;
    private MyFontEdittextView lastNameEdit;
    private MyFontEdittextView zipCodeEdit;
    private MyFontEdittextView contactNumberEdit;
    private MyFontEdittextView addressEdit;
    private MyFontTextView nameView;
    private LinearLayout emailLayout;
    private LinearLayout newPasswordLayout;
    private LinearLayout confirmPasswordLayout;
    private MyFontTextViewMedium countryCodeView;
    private CustomCircularProgressView progressView;
    private ImageView profileImage;
    /**
     * Holds the camera output target or the gallery pick until cropping starts. It is saved in
     * onSaveInstanceState so a pending image survives recreation of the activity.
     */
    private Uri picUri;
    /**
     * Path form of the chosen image, used only to turn the camera file or gallery pick back into a
     * Uri through imageFileHelper.
     */
    private String filePath = null;
    /**
     * False while the fields are read-only. The toolbar listener reads it to choose between
     * entering edit mode and saving.
     */
    private boolean editing;
    private RadioGroup genderGroup;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    /**
     * Set by showImage from the cropped bitmap and written only to the debug log here.
     */
    private String encodedPicture = "";
    /**
     * Real path of the last cropped image, sent as the pictureData form value. It stays an empty
     * string when no new picture was picked.
     */
    private String pictureData = "";
    private ArrayList<Country> countries;
    /**
     * Country code plus number that last passed the code check in the OTP dialog. A wrong code
     * resets it to empty, so that number must be verified again.
     */
    private String pendingPhone;
    private AutoStartDialog permissionDialog;
    private ImageFileHelper imageFileHelper;
    private ImageSourceDialog imageSourceDialog;
    private OtpDialog otpDialog;
    /**
     * SMS code returned by the verification service and compared with what the driver types in the
     * OTP dialog.
     */
    private String otpCode;
    private InputDialog passwordDialog;
    /**
     * Typed in the password dialog and sent as old_password, but only for "manual" logins.
     */
    private String currentPassword;
    /**
     * Both phone length bounds stay zero until the country list arrives with a matching phone
     * code, and validateInput skips its length check while the maximum is zero.
     */
    private int maxPhoneLength;
    private int minPhoneLength;
    /**
     * Kept in a field so onRestoreInstanceState can put the same save handler back behind the
     * check icon.
     */
    private View.OnClickListener toolbarIconListener;

    /**
     * Only the profile image is handled. setFieldsEnabled attaches this listener to the image, so
     * picking becomes possible only after edit mode starts.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivProfileImage: {
                onPickImageRequested();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initToolbar();
        showToolbarTitle(getResources().getString(R.string.text_profile));
        // The toolbar starts with the edit icon. Its listener both enters edit mode and saves, and
        // which one happens depends on editing.
        setToolbarIcon(
            ResourcesCompat
                .getDrawable(getResources(), R.drawable.edit, null),
            toolbarIconListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editing) {
                        // validateInput shows its own toast on failure, so nothing more is done
                        // here when it returns false.
                        if (validateInput()) {
                            if (preferenceHelper.isSmsVerificationRequired()) {
                                // No code is needed when the typed number and country code both
                                // equal the stored ones, e.g. code +1 with the unchanged number.
                                if (TextUtils.equals(contactNumberEdit.getText().toString(),
                                    preferenceHelper.getContactNumber()) && TextUtils
                                    .equals(countryCodeView.getText().toString(),
                                        preferenceHelper.getCountryPhoneCode())) {
                                    confirmAndUpdate();
                                } else {
                                    // a number already verified by OTP needs no new verification
                                    if (TextUtils.equals(pendingPhone,
                                        countryCodeView.getText().toString() +
                                            contactNumberEdit.getText().toString())) {
                                        confirmAndUpdate();
                                    } else {
                                        // A changed, unverified number goes through the SMS
                                        // permission check, which sends the code request once
                                        // permission is held.
                                        ensureSmsPermissionThenVerify();
                                    }
                                }
                            } else {
                                confirmAndUpdate();
                            }
                        }
                    } else {
                        // The first tap unlocks the fields and swaps the icon to the check mark.
                        // It passes this same listener, so the next tap takes the save branch.
                        setFieldsEnabled(true);
                        editing = true;
                        setToolbarIcon(
                            ResourcesCompat
                                .getDrawable(getResources(), R.drawable.check, null),
                            this);
                    }
                }
            });
        imageFileHelper = new ImageFileHelper(this);
        editing = false;
        emailEdit = (MyFontEdittextView) findViewById(R.id.etProfileEmail);
        firstNameEdit = (MyFontEdittextView) findViewById(R.id.etProfileFirstName);
        lastNameEdit = (MyFontEdittextView) findViewById(R.id.etProfileLastName);
        addressEdit = (MyFontEdittextView) findViewById(R.id.etProfileAddress);
        zipCodeEdit = (MyFontEdittextView) findViewById(R.id.etProfileZipCode);
        contactNumberEdit = (MyFontEdittextView) findViewById(R.id.etProfileContactNumber);
        bioEdit = (MyFontEdittextView) findViewById(R.id.etProfileBio);
        newPasswordEdit = (MyFontEdittextView) findViewById(R.id.etNewPassword);
        confirmPasswordEdit = (MyFontEdittextView) findViewById(R.id.etConfirmPassword);
        countryCodeView = (MyFontTextViewMedium) findViewById(R.id.tvProfileCountryCode);
        countryCodeView.setOnClickListener(this);
        nameView = (MyFontTextView) findViewById(R.id.tvProfileFirstName);
        progressView = (CustomCircularProgressView) findViewById(R.id.ivProgressBarProfile);
        profileImage = (ImageView) findViewById(R.id.ivProfileImage);
        emailLayout = (LinearLayout) findViewById(R.id.llEmail);
        newPasswordLayout = (LinearLayout) findViewById(R.id.llNewPassword);
        confirmPasswordLayout = (LinearLayout) findViewById(R.id.llConfirmPassword);
        countries = new ArrayList<>();
        genderGroup = (RadioGroup) findViewById(R.id.rgProfileGender);
        maleButton = (RadioButton) findViewById(R.id.rbProfileMale);
        femaleButton = (RadioButton) findViewById(R.id.rbProfileFemale);
        // Fields are filled from stored preferences first. The country list request then only sets
        // phone length limits and does not touch the displayed values.
        populateFields();
        loadCountries();
        // A non-empty social id marks a social login, which has no password here, so the new and
        // confirm password rows are hidden.
        if (!TextUtils.isEmpty(preferenceHelper.getSocialId())) {
            hidePasswordFields();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding on every resume routes SMS from the stored sender to onOtpReceived while this
        // screen is in front.
        OtpReader.bind(this, preferenceHelper.getSmsSender());
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array is skipped, which leaves both permission flows where they were.
        if (grantResults.length > 0) {
            switch (requestCode) {
                // Code 3 is the joint camera and storage request and code 6 the SMS request; the
                // same codes are reused for returns from the settings screen in onActivityResult.
                case 3: {
                    onCameraPermissionResult(grantResults);
                    break;
                }
                case 6: {
                    onSmsPermissionResult(grantResults);
                    break;
                }
            }
        }
    }

    private void populateFields() {
        firstNameEdit.setText(preferenceHelper.getFirstName());
        lastNameEdit.setText(preferenceHelper.getLastName());
        addressEdit.setText(preferenceHelper.getAddress());
        emailEdit.setText(preferenceHelper.getEmail());
        contactNumberEdit.setText(preferenceHelper.getContactNumber());
        bioEdit.setText(preferenceHelper.getBio());
        nameView.setText(preferenceHelper.getFirstName() + " " + preferenceHelper.getLastName());
        // A stored gender that is neither "Male" nor "Female" leaves both buttons unchecked.
        if (TextUtils.equals(preferenceHelper.getGender(), "Male")) {
            maleButton.setChecked(true);
        } else if (TextUtils.equals(preferenceHelper.getGender(), "Female")) {
            femaleButton.setChecked(true);
        }
        countryCodeView.setText(preferenceHelper.getCountryPhoneCode());
        zipCodeEdit.setText(preferenceHelper.getZipCode());
        // The stored picture loads at 200×200 pixels, with the same ellipse drawable shown while
        // loading and on failure.
        Glide
            .with(this).load(preferenceHelper.getProfilePic())
            .placeholder(R.drawable.ellipse).override(200, 200).error(R.drawable.ellipse).into(profileImage);
    }

    private void hidePasswordFields() {
        newPasswordLayout.setVisibility(View.GONE);
        confirmPasswordLayout.setVisibility(View.GONE);
    }

    @Override
    protected boolean validateInput() {
        // Checks run in a fixed order and a later failure overwrites an earlier message and focus.
        // With an empty first name and an empty phone, the toast asks for the number and focus
        // ends on the phone field.
        String errorMessage = null;
        if (TextUtils.isEmpty(firstNameEdit.getText().toString())) {
            errorMessage = getString(R.string.msg_enter_name);
            firstNameEdit.requestFocus();
        } else if (TextUtils.isEmpty(lastNameEdit.getText().toString())) {
            errorMessage = getString(R.string.msg_enter_lname);
            lastNameEdit.requestFocus();

        } else if (!TextUtils.isEmpty(newPasswordEdit.getText().toString())) {
            newPasswordEdit.requestFocus();
            if (newPasswordEdit.getText().toString().length() < 6) {
                errorMessage = getString(R.string.msg_enter_valid_password);
            } else if (!newPasswordEdit.getText().toString()
                .equals(confirmPasswordEdit.getText().toString())) {
                errorMessage = getString(R.string.msg_incorrect_confirm_password);
                confirmPasswordEdit.requestFocus();
            }
        }
        // The phone checks run after the name and password checks whatever their outcome, so a
        // phone error always wins the final message.
        if (TextUtils.isEmpty(contactNumberEdit.getText().toString())) {
            errorMessage = getString(R.string.msg_enter_number);
            contactNumberEdit.requestFocus();
        } else if (maxPhoneLength > 0 && (contactNumberEdit.getText().toString().length()
            > maxPhoneLength || contactNumberEdit.getText().toString().length() < minPhoneLength)) {
            errorMessage = getString(R.string.msg_enter_valid_number);
            contactNumberEdit.requestFocus();
        }
        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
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

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
        final Intent data) {
        // Codes 3 and 6 arrive here after the settings screen, and the matching permission flow is
        // simply run again to recheck.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // back from the permission settings screen
            case 3:
                // Re-running the pick checks the camera and storage permissions again and opens
                // the source dialog if they are now granted.
                onPickImageRequested();
                break;
            case 5:
                // A cancelled capture leaves picUri pointing at the empty file and starts no crop.
                if (resultCode == RESULT_OK) {
                    processCapturedImage();
                }
                break;
            case 4:
                // A cancelled gallery pick arrives with null data, which onGalleryResult ignores.
                onGalleryResult(data);
                break;
            case 6:
                ensureSmsPermissionThenVerify();
                break;
            case Crop.REQUEST_CROP:
                onCropResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A non-null picUri means a camera or gallery flow had begun before recreation. Edit mode
        // is switched back on so the picked picture can still be saved.
        picUri = savedInstanceState.getParcelable("picUri");
        if (picUri != null) {
            setFieldsEnabled(true);
            editing = true;
            setToolbarIcon(
                ResourcesCompat
                    .getDrawable(getResources(), R.drawable.check, null),
                toolbarIconListener);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Saved before calling super so the Uri is in the bundle the system keeps.
        outState.putParcelable("picUri", picUri);
        super.onSaveInstanceState(outState);
    }

    protected void onPickImageRequested() {
        // Both camera and storage permissions must be held; if either is missing, both are
        // requested together under code 3.
        if ((ContextCompat
            .checkSelfPermission(this, Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED) || (ContextCompat
            .checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[] {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
            },
                3);
        } else {
            // Each choice dismisses the source dialog before launching the camera or gallery.
            imageSourceDialog = new ImageSourceDialog(ProfileActivity.this) {
                @Override
                public void onGalleryClick() {
                    imageSourceDialog.dismiss();
                    openGalleryPicker();
                }

                @Override
                public void onCameraClick() {
                    imageSourceDialog.dismiss();
                    openCamera();
                }
            };
            imageSourceDialog.show();
        }
    }

    private void openGalleryPicker() {
        Intent i = new Intent(
            Intent.ACTION_PICK,
            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Code 4 routes the picked image back to onGalleryResult.
        startActivityForResult(i, 4);
    }

    private void openCamera() {
        // When the FileProvider path applies, the camera gets a content Uri under the package name
        // as authority. Otherwise it gets a plain file Uri. In both cases a new file is created
        // first.
        if (AppUtils.shouldUseFileProvider()) {
            String authority = getPackageName();
            File imageFile = imageFileHelper.createImageFile();
            picUri = FileProvider.getUriForFile(this, authority, imageFile);
        } else {
            File file = imageFileHelper.createImageFile();
            picUri = Uri.fromFile(file.getAbsoluteFile());
        }
        AppLogger.logDebug("URI", picUri.toString());
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the photo to picUri. That is why picUri must be
        // stored before launch and is read back in processCapturedImage.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        startActivityForResult(cameraIntent, 5);
    }

    private void processCapturedImage() {
        // A content Uri from FileProvider can be cropped directly. A file Uri is first turned into
        // a path and back into a Uri through imageFileHelper.
        if (AppUtils.shouldUseFileProvider()) {
            startCrop(picUri);
        } else {
            filePath = picUri.getPath();
            picUri = imageFileHelper.getUriFromPath(filePath);
            startCrop(picUri);
        }
    }

    private void showCameraPermissionDialog() {
        // permissionDialog is shared by the camera, SMS and settings dialogs, so a new one is
        // built only when none is showing.
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = new AutoStartDialog(this,
                getResources().getString(R.string.msg_reason_for_camera_permission),
                getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
                @Override
                public void onPositiveClick() {
                    // Retrying asks for both permissions again under code 3, which leads back to
                    // onCameraPermissionResult.
                    ActivityCompat.requestPermissions(ProfileActivity.this, new String[] {
                        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 3);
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

    private void dismissPermissionDialog() {
        // Clearing the field after dismissal lets the next show call build a fresh dialog.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    private void confirmAndUpdate() {
        // "manual" logins must confirm with the current password, and other logins submit straight
        // away.
        if (TextUtils.equals("manual", preferenceHelper.getLoginBy())) {
            passwordDialog = new InputDialog(ProfileActivity.this,
                getResources().getString(R.string.text_verify_account),
                getResources().getString(R.string.text_yes),
                getResources().getString(R.string.text_no),
                getResources().getString(R.string.text_pass_current_hint),
                false) {
                @Override
                public void onNeutralClick() {
                    dismiss();
                }

                @Override
                public void onPositiveClick(final EditText editText) {
                    currentPassword = editText.getText().toString();
                    // An empty password shows a toast and keeps the dialog open; only a non-empty
                    // one closes it and submits.
                    if (!currentPassword.isEmpty()) {
                        passwordDialog.dismiss();
                        submitProfileUpdate();
                    } else {
                        AppUtils.showToast(getString(R.string.msg_enter_password), ProfileActivity.this);
                    }
                }

                @Override
                public void onNegativeClick() {
                    dismiss();
                }
            };
            passwordDialog.show();
        } else {
            submitProfileUpdate();
        }
    }

    private void sendVerificationOtp() {
        JSONObject object = new JSONObject();
        try {
            // The verification request uses service code 34, and its response goes to
            // handleVerificationResponse through onResponse.
            object.accumulate("phone", contactNumberEdit.getText());
            object.accumulate("country_phone_code", countryCodeView.getText().toString());
            object.accumulate("type", 0);
            new JsonRequestTask(this, "https://www.rides.example/verification",
                object, 34, this, "POST");
            // The progress dialog is shown after the task is created and is hidden in every branch
            // of handleVerificationResponse.
            AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        } catch (JSONException e) {
            AppLogger.logException("RegisterActivity", e);
        }
    }

    private void showOtpDialog() {
        // Only one OTP dialog is built at a time; a second request while it shows does nothing.
        if (otpDialog == null || !otpDialog.isShowing()) {
            otpDialog = new OtpDialog(this, false, true) {

                @Override
                public void onNegativeButtonClick() {
                    dismiss();
                    hideKeyboard();
                }

                @Override
                public void onPositiveButtonClick(final EditText emailOtpView,
                    final EditText smsOtpView) {
                    // On a match, saving goes ahead and the number is recorded as verified. If the
                    // password dialog is then cancelled, a later save of the same number skips a
                    // new code.
                    if (otpCode.equals(smsOtpView.getText().toString())) {
                        dismiss();
                        confirmAndUpdate();
                        pendingPhone = countryCodeView.getText().toString() +
                            contactNumberEdit.getText().toString();
                    } else {
                        AppUtils.showToast(getResources()
                            .getString(R.string.msg_otp_wrong), ProfileActivity.this);
                        pendingPhone = "";
                    }
                }
            };
            otpDialog.show();
        }
    }

    private void loadCountries() {
        // The empty-message progress dialog is hidden when the service 37 response arrives in
        // onResponse.
        AppUtils.showProgressDialog(this, "", false, null);
        new JsonRequestTask(this, "https://www.rides.example/country_list",
            null, 37, this, "GET");

    }

    private void submitProfileUpdate() {
        // The checked radio id is read when the save happens. Any checked button other than the
        // male one is sent as "Female".
        RadioButton radioGenderButton = (RadioButton) findViewById(genderGroup
            .getCheckedRadioButtonId());
        HashMap<String, String> postParam = new HashMap<>();
        try {
            hideKeyboard();
            // Non-manual logins send an empty old_password, matching confirmAndUpdate skipping the
            // password dialog for them.
            if (TextUtils.equals("manual", preferenceHelper.getLoginBy())) {
                postParam.put("old_password", currentPassword);
            } else {
                postParam.put("old_password", "");
            }
            postParam.put("first_name", firstNameEdit.getText().toString());
            postParam.put("last_name", lastNameEdit.getText().toString());
            postParam.put("new_password", newPasswordEdit.getText().toString());
            postParam.put("phone", contactNumberEdit.getText().toString());
            postParam.put("bio", bioEdit.getText().toString());
            postParam.put("provider_id", preferenceHelper.getProviderId());
            postParam.put("address", addressEdit.getText().toString());
            postParam.put("zipcode", zipCodeEdit.getText().toString());
            postParam.put("country_phone_code", countryCodeView
                .getText().toString());
            // An empty pictureData means no new picture was cropped during this edit.
            postParam.put("pictureData", pictureData);
            if (radioGenderButton.getId() == maleButton.getId()) {
                postParam.put("gender", "Male");
            } else {
                postParam.put("gender", "Female");
            }
            postParam.put("token", preferenceHelper.getSessionToken());
            // Service code 11 routes the reply to handleUpdateResponse, which hides this progress
            // dialog in both branches.
            new FormPostTask(this, "https://www.rides.example/providerupdatedetail",
                postParam, 11, this, null);
            AppUtils.showProgressDialog(this,
                getResources().getString(R.string.msg_waiting_for_update_profile), false, null);
        } catch (Exception e) {
            AppLogger.logException("ProfileActivity", e);
        }
    }

    private void showSmsPermissionDialog() {
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = new AutoStartDialog(this,
                getResources().getString(R.string.msg_reason_for_permission_sms),
                getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
                @Override
                public void onPositiveClick() {
                    // Retrying asks for both SMS permissions again under code 6, which leads back
                    // to onSmsPermissionResult.
                    ActivityCompat.requestPermissions(ProfileActivity.this,
                        new String[] {
                            Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS
                        }, 6);
                    dismissPermissionDialog();
                }

                @Override
                public void onNegativeClick() {
                    dismissPermissionDialog();
                    // Declining here closes every activity in the task through finishAffinity, not
                    // only this screen.
                    finishAffinity();
                }
            };
            permissionDialog.show();
        }
    }

    private void ensureSmsPermissionThenVerify() {
        // A request is made only when both SMS permissions are missing. If RECEIVE_SMS is granted
        // but READ_SMS is not, the code is sent at once.
        if ((ContextCompat
            .checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) !=
            PackageManager.PERMISSION_GRANTED) && (ContextCompat
            .checkSelfPermission(this, Manifest.permission.READ_SMS) !=
            PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                new String[] {
                    Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS
                }, 6);
        } else {
            sendVerificationOtp();
        }
    }

    private void onCropResult(final int resultCode, final Intent data) {
        // A crop cancelled by the driver matches neither branch and leaves the old picture and
        // pictureData unchanged.
        if (resultCode == RESULT_OK) {
            AppLogger.logDebug("RegisterActivity", "Handle crop");
            showImage(Crop.getOutput(data));
            // The crop output path becomes the picture sent on save; showImage only updates the
            // view.
            pictureData = imageFileHelper.getRealPathFromUri(Crop.getOutput(data));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this,
                Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void startCrop(final Uri source) {
        // Each crop writes to a newly created file, and the square result returns under
        // Crop.REQUEST_CROP.
        Uri destination = Uri.fromFile(imageFileHelper.createImageFile());
        Crop.of(source, destination).asSquare()
            .start(ProfileActivity.this);
    }

    private void onCameraPermissionResult(final int[] grantResults) {
        // Index 0 is the camera result and index 1 the storage result, following the order of the
        // request array.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED
            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            onPickImageRequested();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // When the system still allows an explanation, the rationale dialog is shown.
            // Otherwise the settings dialog uses code 3, so returning from settings re-runs the
            // pick.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.CAMERA)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
                showSettingsDialog(3);
            }
        } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat
                .shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
                showSettingsDialog(3);
            }
        }
    }

    private void showImage(final Uri uri) {
        AppLogger.logDebug("SET_IMAGE", "" + uri);
        Glide.with(this).load(uri)
            .error(R.drawable.ellipse).into(profileImage);
        try {
            Bitmap bitmap = MediaStore.Images.Media
                .getBitmap(getContentResolver(), uri);
            encodedPicture = AppUtils.encodeBitmap(bitmap);
            AppLogger.logDebug("RegisterActivity", encodedPicture);
        } catch (IOException e) {
            AppLogger.logException("RegisterActivity", e);
        }
    }

    private void handleUpdateResponse(final String response, final int serviceCode) {
        // parseProfile decides success. Only then is the screen closed with the back transition;
        // on failure the progress dialog is hidden and the screen stays in edit mode.
        if (parseContent.parseProfile(response, serviceCode)) {
            AppUtils.hideProgressDialog();
            // The female flag is only ever set to true here and never cleared when the gender is
            // male.
            if (TextUtils.equals(preferenceHelper.getGender(), "Female")) {
                preferenceHelper.putIsFemale(true);
            }
            onBackPressed();
        } else {
            AppUtils.hideProgressDialog();
        }
    }

    private void onSmsPermissionResult(final int[] grantResults) {
        // Only the first result, RECEIVE_SMS, decides the outcome; a grant runs the permission
        // check again, which then sends the code.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ensureSmsPermissionThenVerify();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // The rationale dialog needs both SMS permissions to allow an explanation; otherwise
            // the settings dialog is shown with code 6.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.RECEIVE_SMS) && ActivityCompat
                .shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_SMS)) {
                showSmsPermissionDialog();
            } else {
                showSettingsDialog(6);
            }
        }

    }

    private void showSettingsDialog(final int reqCode) {
        // Uses the shared permissionDialog slot, so it is skipped while a camera or SMS dialog is
        // still showing.
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = new AutoStartDialog(this,
                getResources().getString(R.string.msg_permission_notification),
                getResources().getString(R.string.text_exit_caps),
                getResources().getString(R.string.text_settings)) {
                @Override
                public void onPositiveClick() {
                    dismissPermissionDialog();
                    // reqCode comes back through onActivityResult, where code 3 re-runs the image
                    // pick and code 6 the SMS check.
                    startActivityForResult(createAppSettingsIntent(), reqCode);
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

    private void onGalleryResult(final Intent data) {
        if (data != null) {
            // The gallery's content Uri goes to a real path and back to a Uri before cropping, the
            // same as camera files on the non-FileProvider path.
            picUri = data.getData();
            filePath = imageFileHelper.getRealPathFromUri(picUri);
            picUri = imageFileHelper.getUriFromPath(filePath);
            startCrop(picUri);
        }
    }

    private void setFieldsEnabled(final boolean isEnable) {
        confirmPasswordEdit.setEnabled(isEnable);
        newPasswordEdit.setEnabled(isEnable);
        firstNameEdit.setEnabled(isEnable);
        lastNameEdit.setEnabled(isEnable);
        bioEdit.setEnabled(isEnable);
        addressEdit.setEnabled(isEnable);
        contactNumberEdit.setEnabled(isEnable);
        countryCodeView.setEnabled(isEnable);
        zipCodeEdit.setEnabled(isEnable);
        // The image listener is attached whatever the flag, so after the first edit the picture
        // stays clickable.
        profileImage.setOnClickListener(this);
        femaleButton.setEnabled(isEnable);
        maleButton.setEnabled(isEnable);
    }

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left alone.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void handleVerificationResponse(final String response) {
        try {
            // A reply that is not JSON or lacks a field still hides the progress dialog in the
            // catch block.
            JSONObject jsonObject = new JSONObject(response);
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                AppUtils.hideProgressDialog();
                // The server returns the SMS code itself, and it is kept in otpCode for comparison
                // in the OTP dialog.
                otpCode = jsonObject.getString("otpForSMS");
                showOtpDialog();
            } else {
                AppUtils.hideProgressDialog();
                AppUtils.showErrorToast(jsonObject.getString("error_code"), this);
            }
        } catch (JSONException e) {
            AppUtils.hideProgressDialog();
            AppLogger.logException("RegisterActivity", e);
        }
    }

    @Override
    public void onResponse(final String response, final int serviceCode) {
        // Empty replies are dropped for every service code before any dialog is hidden.
        if (!TextUtils.isEmpty(response)) {
            switch (serviceCode) {
                case 11:
                    AppLogger.logDebug("UP_DATE_PROFILE", response);
                    handleUpdateResponse(response, serviceCode);
                    break;
                case 34:
                    AppLogger.logDebug("VERIFICATION", response);
                    handleVerificationResponse(response);
                    break;
                case 37:
                    AppLogger.logDebug("COUNTRIES", response);
                    AppUtils.hideProgressDialog();
                    // Matching uses the stored phone code, not the one on screen, and stops at the
                    // first matching country.
                    if (parseContent.parseCountries(response, countries)) {
                        for (Country country : countries) {
                            if (TextUtils.equals(country.getCountryPhoneCode(), preferenceHelper.getCountryPhoneCode())) {
                                maxPhoneLength = country.getPhoneNumberMaxLength();
                                minPhoneLength = country.getPhoneNumberMinLength();
                                // The length filter stops typing beyond the country's maximum;
                                // with a maximum of 10, an eleventh digit is not accepted.
                                InputFilter[] filterArray = new InputFilter[1];
                                filterArray[0] = new InputFilter
                                    .LengthFilter(maxPhoneLength);
                                contactNumberEdit.setFilters(filterArray);
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConnectivityChanged(final boolean isConnected) {
        // Losing the connection shows the shared internet dialog, and reconnecting dismisses it.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onLocationProviderChanged(final boolean isEnabled) {
        // Turning location off shows the GPS dialog, and turning it on dismisses it.
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onOtpReceived(final String message) {
        // A code from an SMS is filled in only while the OTP dialog is showing; otherwise the
        // message is ignored.
        if (otpDialog != null && otpDialog.isShowing()) {
            otpDialog.setOtp(OtpReader.getOtpFromMessage(message));
        }
    }
}
