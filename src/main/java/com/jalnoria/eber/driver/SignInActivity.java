/*
 * Signs a driver in with a phone number and password, or through a Facebook or Google account,
 * then opens either the document screen or the main screen. On start it checks location permission
 * and starts location updates. The first location update with no country selected fetches the
 * country list, which is parsed into countryList; a country is then preselected by
 * reverse-geocoding the last location, or the first entry is used when no location is known.
 * Choosing a country sets the phone code label, the length limits and the input filter that
 * validateInput and submitSignIn rely on. Each server request here goes through JsonRequestTask
 * with an integer id, and onResponse uses that id to pass the reply to the matching handler.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoria.eber.driver.components.AutoStartDialog;
import com.jalnoria.eber.driver.components.CountryPickerDialog;
import com.jalnoria.eber.driver.components.InputDialog;
import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextViewMedium;
import com.jalnoria.eber.driver.models.Country;
import com.jalnoria.eber.driver.parser.JsonRequestTask;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.LocationHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.yella.driver.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for editor actions on the password field, location updates from LocationHelper and
 * Google API connection failures; click, response, connectivity and admin-approval callbacks are
 * overrides from the base class.
 */
public class SignInActivity extends BaseActivity implements TextView.OnEditorActionListener, LocationHelper.LocationCallback, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The confirm dialog.
     */
    private AutoStartDialog confirmDialog;
    /**
     * Login password
     */
    private MyFontEdittextView etPassword;
    /**
     * Register text link
     */
    private MyAppTitleFontTextView tvRegister;
    /**
     * login email
     */
    private MyFontEdittextView etEmail;
    /**
     * Selected country phone code
     */
    private MyFontTextViewMedium tvCountryCode;
    /**
     * Login phone number
     */
    private MyFontEdittextView etPhoneNumber;
    /**
     * Upper and lower phone length bounds copied from the selected country. Both stay 0 until a
     * country is chosen, so before then validateInput rejects any non-empty number.
     */
    private int maxPhoneNumberLength;
    private int minPhoneNumberLength;
    /**
     * Login submit button
     */
    private MyFontButton btnSignIn;
    /**
     * forgot password dialog for user to enter email id and reset password
     */
    private InputDialog forgotPasswordDialog;
    private MyAppTitleFontTextView tvForgotPassword;
    /**
     * arraylist of all countries with country details.
     */
    private ArrayList<Country> countryList;
    /**
     * Kept in a field so its own selection handler can dismiss it.
     */
    private CountryPickerDialog countryPickerDialog;
    private CallbackManager callbackManager;
    /**
     * Set by the Facebook or Google callbacks and read by submitSignIn for non-manual logins;
     * socialEmail keeps its previous value when a Facebook profile has no email.
     */
    private String socialEmail, socialUniqueId;
    private ImageView facebookButton, googleButton;
    /**
     * Drives location updates, which start after the permission check in onStart and stop in
     * onStop.
     */
    private LocationHelper locationHelper;
    /**
     * Read by GeocodeTask on its background thread; handleCountriesResponse refreshes it just
     * before that task starts.
     */
    private Location currentLocation;
    /**
     * Written only by onAddressResolved, from the geocoded address.
     */
    private String currentCityName;
    private String countryName;
    /**
     * Built with enableAutoManage in onCreate, so its connection follows the activity lifecycle;
     * both the sign-in intent and sign-out use it.
     */
    private GoogleApiClient googleApiClient;
    private GoogleSignInOptions signInOptions;
    /**
     * Empty until a country is selected. While it is empty, onLocationChanged keeps refetching
     * countries; the selection code compares against it to decide whether to clear the typed
     * number.
     */
    private String selectedCountryPhoneCode = "";

    /**
     * The result comes back to onActivityResult under request code 2001, which hands it to
     * handleGoogleSignInResult.
     */
    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, 2001);

    }

    /**
     * Clears the cached Google session. The callback only logs the status and does not delay
     * startGoogleSignIn.
     */
    private void signOutGoogle() {
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                AppLogger.log("Google SignOut", "" + status);
            }
        });
    }

    /**
     * Starts MainActivity in a new task and finishes this activity and those below it with the
     * same affinity, so the sign-in screens are not left behind it.
     */
    protected void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishAffinity();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * This method launch a dialog which take user email id and on clicking 'SEND' button .
     * a call to function {@link #sendForgotPasswordRequest(String)} is made.
     */
    private void showForgotPasswordDialog() {
        // The positive handler never dismisses the dialog. It closes only on cancel or when
        // handleForgotPasswordResponse gets a successful reply, so an invalid address can be
        // corrected in place.
        forgotPasswordDialog = new InputDialog(this, getResources().getString(R.string.text_forgot_password), getResources().getString(R.string.text_send), getResources().getString(R.string.text_cancel), getResources().getString(
                R.string.text_hint_enter_email), true) {
            @Override
            public void onNegativeClick() {
                // Current Text Not Required
                dismiss();
            }

            @Override
            public void onPositiveClick(EditText editText) {
                if (AppUtils.isValidEmail(editText.getText().toString())) {
                    sendForgotPasswordRequest(editText.getText().toString());
                } else {
                    AppUtils.showToast(getResources().getString(R.string.msg_enter_valid_email), SignInActivity.this);
                }


            }

            @Override
            public void onNeutralClick() {
                // Not Required
            }
        };
        forgotPasswordDialog.show();
    }

    private void showCountryPicker() {
        countryPickerDialog = new CountryPickerDialog(SignInActivity.this, countryList) {
            @Override
            public void onCountrySelected(int position, ArrayList<Country> mCountryList) {
                // The typed number is cleared only when the code actually changes, so reselecting
                // the same country keeps it.
                if (!selectedCountryPhoneCode.equalsIgnoreCase(mCountryList.get(position).getCountryPhoneCode())) {
                    etPhoneNumber.getText().clear();
                    selectedCountryPhoneCode = mCountryList.get(position).getCountryPhoneCode();
                }
                // The limits and filter are refreshed even when the code is unchanged, so they
                // always match the chosen entry.
                maxPhoneNumberLength = mCountryList.get(position).getPhoneNumberMaxLength();
                minPhoneNumberLength = mCountryList.get(position).getPhoneNumberMinLength();
                tvCountryCode.setText(mCountryList.get(position).getCountryPhoneCode());
                countryName = mCountryList.get(position).getCountryName();
                // Caps typing at the country maximum; the minimum is enforced only by
                // validateInput.
                setPhoneLengthFilter(maxPhoneNumberLength);
                // Toggles the soft keyboard after the choice and before the dialog is dismissed.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                countryPickerDialog.dismiss();

            }
        };
        countryPickerDialog.show();
    }

    /**
     * Both permissions are requested only when neither is granted; if either is already granted,
     * location updates start at once. Request code 2 is matched in onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
                    .ACCESS_COARSE_LOCATION}, 2);
        } else {
            locationHelper.startLocationUpdates();
        }
    }

    /**
     * The positive button asks again with the same code 2. The negative one dismisses the dialog
     * and calls finishAffinity, leaving the app.
     */
    private void showLocationPermissionRationale() {
        // Both prompts share confirmDialog, so a second dialog is not built while either one is
        // showing.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new AutoStartDialog(this, getResources().getString(R.string
                    .msg_reason_for_permission_location), getString(R.string.text_i_am_sure),
                    getString(R.string.text_re_try)) {
                @Override
                public void onPositiveClick() {
                    ActivityCompat.requestPermissions(SignInActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
                    dismissConfirmDialog();
                }

                @Override
                public void onNegativeClick() {
                    dismissConfirmDialog();
                    finishAffinity();
                }
            };
            confirmDialog.show();
        }
    }

    /**
     * Used when the system will not show a rationale. The positive button opens device settings
     * with request code 2, and onActivityResult then runs the permission check again.
     */
    private void showLocationSettingsPrompt() {
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new AutoStartDialog(this, getResources().getString(R.string
                    .msg_permission_notification), getResources().getString(R.string
                    .text_exit_caps), getResources().getString(R.string.text_settings)) {
                @Override
                public void onPositiveClick() {
                    dismissConfirmDialog();
                    Intent appSettingsIntent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(appSettingsIntent, 2);
                }

                @Override
                public void onNegativeClick() {
                    dismissConfirmDialog();
                    finishAffinity();
                }
            };
            confirmDialog.show();
        }
    }

    /**
     * Nulls the field after dismissing, so the next prompt builds a new dialog.
     */
    private void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * Sends a request for the country list; the response is handled in
     * {@link #handleCountriesResponse(String)}.
     */
    private void fetchCountryList() {
        // This non-cancelable progress dialog is hidden by handleCountriesResponse.
        AppUtils.showProgressDialog(this, "", false, null);
        // Request id 37 is what onResponse uses to send the reply to handleCountriesResponse.
        new JsonRequestTask(this, "https://www.driver-api.example/country_list", null, 37, this, "GET");
    }

    /**
     * Asks the Graph "me" node for id, names and email. The callback runs after executeAsync and
     * hides the progress dialog shown in the login onSuccess.
     */
    private void fetchFacebookProfile(AccessToken currentAccessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                currentAccessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        AppUtils.hideProgressDialog();
                        try {
                            // Email is read only when present. A missing id makes getString throw
                            // JSONException, so no sign-in request is sent.
                            if (object.has("email")) {
                                socialEmail = object.getString("email");
                            }
                            socialUniqueId = object.getString("id");
                            submitSignIn("facebook");
                        } catch (JSONException e) {
                            AppLogger.log("SignInActivity", e);
                        }
                        // Placed after the try, so it logs on success and on parse failure alike.
                        AppLogger.log("fb response", object.toString());
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, first_name, last_name, email");
        request.setParameters(parameters);
        request.executeAsync();


    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {


        if (result.isSuccess()) {
            try {
                GoogleSignInAccount acct = result.getSignInAccount();
                socialUniqueId = acct.getId();
                // The email is passed on exactly as the account returns it.
                socialEmail = acct.getEmail();
                submitSignIn("google");
            } catch (NullPointerException e) {
                AppLogger.log("SignInActivity", e);
            }

        } else {
            // A failed result only logs its status and shows a toast; no state changes.
            AppLogger.log("Error", result.getStatus().toString());
            AppUtils.showToast(getString(R.string.message_can_not_signin_google), this);
        }


    }

    /**
     * Only the first result is checked. That is the fine-location entry, because it comes first in
     * both permission requests.
     */
    private void onLocationPermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationHelper.startLocationUpdates();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // The rationale dialog is shown only when both permissions allow a rationale;
            // otherwise the settings prompt is shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationPermissionRationale();
            } else {
                showLocationSettingsPrompt();
            }
        }
    }

    /**
     * response parse for login request and call next screen
     *
     * @param response    server response
     * @param itemRequest request item identifier
     */
    private void handleLoginResponse(String response, int itemRequest) {
        // parseProfile receives the request id and decides success. On failure the progress dialog
        // is only hidden, and the user stays on this screen.
        if (parseContent.parseProfile(response, itemRequest)) {
            AppLogger.log("RegisterActivity", "LogIn Success");
            AppUtils.hideProgressDialog();
            // A driver whose documents are not all uploaded goes to them first.
            if (preferenceHelper.getDocumentUploaded() == 0) {
                openDocuments();
            } else {
                openMainDrawer();
            }
        } else {
            AppUtils.hideProgressDialog();
            AppLogger.log("RegisterActivity", "LogIn Failed");
        }
    }

    /**
     * Replaces any existing filters with one length filter. For example, a max of 10 stops input
     * at the tenth character.
     */
    private void setPhoneLengthFilter(int length) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(length);
        etPhoneNumber.setFilters(filters);

    }

    /**
     * Same updates as the picker handler, without the keyboard toggle or dismiss. The phone code
     * is compared before selectedCountryPhoneCode is overwritten.
     */
    private void selectCountry(int position) {
        tvCountryCode.setText(countryList.get(position).getCountryPhoneCode());
        maxPhoneNumberLength = countryList.get(position).getPhoneNumberMaxLength();
        minPhoneNumberLength = countryList.get(position).getPhoneNumberMinLength();
        if (!selectedCountryPhoneCode.equalsIgnoreCase(countryList.get(position).getCountryPhoneCode())) {
            etPhoneNumber.getText().clear();
            selectedCountryPhoneCode = countryList.get(position).getCountryPhoneCode();
        }

        // Called from handleCountriesResponse and selectCountryByName. The position must be a
        // valid index, so selectCountry(0) needs a non-empty countryList.
        setPhoneLengthFilter(maxPhoneNumberLength);
        countryName = countryList.get(position).getCountryName();


    }

    /**
     * Sends a login request for the given login type.
     *
     * @param selectedLoginType current login type.
     */
    private void submitSignIn(String selectedLoginType) {
        AppLogger.log("SignInActivity", "SingIn valid");
        JSONObject object = new JSONObject();
        try {
            // "manual" sends the phone login fields, and any other type sends the social id and
            // email. The device and version fields below are added in both cases.
            if (selectedLoginType.equalsIgnoreCase("manual")) {
                object.accumulate("password", etPassword.getText().toString());
                // The code is read from the label, which the selection code keeps in step with
                // selectedCountryPhoneCode.
                object.accumulate("country_phone_code", tvCountryCode.getText().toString());
                object.accumulate("phone", etPhoneNumber.getText().toString());
            } else {
                object.accumulate("social_unique_id", socialUniqueId);
                object.accumulate("email", socialEmail);
            }

            object.accumulate("device_type", "android");
            object.accumulate("device_token", preferenceHelper.getDeviceToken());
            // login_by repeats the type passed in: "manual", "facebook" or "google" from the
            // callers here.
            object.accumulate("login_by", selectedLoginType);
            object.accumulate("app_version", getVersionName());


            // The progress dialog stays up until handleLoginResponse hides it on either outcome.
            AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_sing_in), false, null);
            // Request id 3 sends the reply to handleLoginResponse.
            new JsonRequestTask(this, "https://www.driver-api.example/providerslogin", object, 3, this, "POST");
        } catch (
                JSONException e) {
            // accumulate throws before the progress dialog is shown, so a failure here starts
            // neither a dialog nor a request.
            AppLogger.log("SignInActivity", e);
        }
    }

    /**
     * On success true, it dismisses the input dialog and shows the server message. On false, it
     * shows a toast built from error_code. Malformed JSON only hides the progress dialog.
     */
    private void handleForgotPasswordResponse(String forgotResponse) {
        try {
            JSONObject forgotPasswordJson = new JSONObject(forgotResponse);
            if (forgotPasswordJson.getBoolean("success")) {

                if (forgotPasswordDialog != null && forgotPasswordDialog.isShowing())
                    forgotPasswordDialog.dismiss();
                AppUtils.showMessageToast(forgotPasswordJson.getString("message"), this);
                AppUtils.hideProgressDialog();

            } else {
                AppUtils.hideProgressDialog();
                AppUtils.showErrorToast(forgotPasswordJson.getString("error_code"), this);
            }
        } catch (JSONException e) {
            AppUtils.hideProgressDialog();
            AppLogger.log("SignInActivity", e);
        }
    }

    /**
     * this method send a forgot password request of email to server.
     *
     * @param email entered by user
     */
    private void sendForgotPasswordRequest(String email) {
        JSONObject object = new JSONObject();
        try {
            object.accumulate("email", email);
            object.accumulate("type", 0);
            // Request id 28 sends the reply to handleForgotPasswordResponse.
            new JsonRequestTask(this, "https://www.driver-api.example/forgotpassword", object, 28, this, "POST");
            AppUtils.showProgressDialog(SignInActivity.this, getResources().getString(R.string.msg_loading), false, null);
        } catch (JSONException e) {
            AppLogger.log("SignInActivity", e);
        }
    }

    private void selectCountryByName(String countryName) {
        final int size = countryList.size();
        // Example: for "Ind" and a list holding India and then Indonesia, India's index is
        // selected and the loop stops.
        for (int i = 0; i < size; i++) {
            String name = countryList.get(i).getCountryName();
            // Case-insensitive prefix match, and the first match in list order wins. With no match
            // nothing changes, so the phone code, length limits and selectedCountryPhoneCode keep
            // their previous values (0 and "" before any selection).
            if (name.toUpperCase().startsWith(countryName.toUpperCase())) {
                selectCountry(i);
                break;
            }
        }
    }


    /**
     * response of country list is parsed in this method.
     * if a location is known, its country is resolved with {@link GeocodeTask},
     * else the first country is selected.
     *
     * @param response of request.
     */
    private void handleCountriesResponse(String response) {
        // The dialog from fetchCountryList is hidden before parsing, so it closes even when
        // parsing fails.
        AppUtils.hideProgressDialog();
        currentLocation = locationHelper.getLastLocation();
        AppLogger.log("GET LOCATION IS :", "" + currentLocation);
        // If parsing fails, no country is selected, so selectedCountryPhoneCode stays empty and
        // the next location update fetches the list again.
        if (parseContent.parseCountries(response, countryList)) {
            if (currentLocation != null) {
                // Geocoding runs off the UI thread, and its result selects the country in
                // onPostExecute.
                new GeocodeTask().execute(new String[0]);
            } else {
                // Without a last location, the first parsed country is used.
                selectCountry(0);
            }

        }

    }


    private void startFacebookLogin() {
        // The callback is registered on the LoginManager singleton before each login, and only the
        // email read permission is requested.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                // Not Required
            }

            @Override
            public void onError(FacebookException error) {
                AppLogger.log("Facebook :", "" + error);
                AppUtils.showToast(getString(R.string.message_can_not_signin_facebook), SignInActivity.this);
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // This progress dialog is hidden in the Graph callback of fetchFacebookProfile.
                AppUtils.showProgressDialog(SignInActivity.this, "", false, null);
                fetchFacebookProfile(loginResult.getAccessToken());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("email"));
    }

    @Override
    public void onLocationChanged(Location location) {
        // The country list is fetched again on every location update until a selection sets
        // selectedCountryPhoneCode to a non-empty code.
        if (TextUtils.isEmpty(selectedCountryPhoneCode)) {
            fetchCountryList();
        }

    }

    /**
     * Stores the last known location; handleCountriesResponse reads it again before geocoding.
     */
    @Override
    public void onConnected(Bundle bundle) {
        currentLocation = locationHelper.getLastLocation();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Not Required

    }

    @Override
    public void onResponse(String response, final int itemRequest) {
        // Each case id matches the one given to JsonRequestTask. Empty or null responses and
        // unknown ids are ignored.
        if (!TextUtils.isEmpty(response)) {
            switch (itemRequest) {
                case 3:
                    AppLogger.log("LOGIN", response);
                    handleLoginResponse(response, itemRequest);
                    break;
                case 28:
                    AppLogger.log("FORGOT_PASSWORD", response);
                    handleForgotPasswordResponse(response);
                    break;
                case 37:
                    AppLogger.log("COUNTRIES", response);
                    handleCountriesResponse(response);
                    break;
            }

        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Shows or hides the base class no-internet dialog.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onLocationProviderChanged(boolean isEnabled) {
        // Shows or hides the base class GPS dialog in the same way.
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    protected boolean validateInput() {
        // Checks run in order and stop at the first failure: empty number, length outside
        // min..max, blank password, then trimmed password under 6 characters. With min 9 and max
        // 10, "12345678" (length 8) fails the length step; that field gets focus and its message
        // is shown.
        int numberLength = etPhoneNumber.getText().toString().length();
        String errorMessage = null;
        if (TextUtils.isEmpty(etPhoneNumber.getText().toString())) {
            errorMessage = getString(R.string.msg_enter_number);
            etPhoneNumber.requestFocus();
        } else if (numberLength > maxPhoneNumberLength || numberLength < minPhoneNumberLength) {
            errorMessage = getString(R.string.msg_enter_valid_number);
            etPhoneNumber.requestFocus();
        } else if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_password);
            etPassword.requestFocus();
        } else if (etPassword.getText().toString().trim().length() < 6) {
            errorMessage = getString(R.string.msg_enter_valid_password);
            etPassword.requestFocus();
        }
        if (errorMessage != null) {
            Toast.makeText(SignInActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onNavigationClicked() {

    }

    @Override
    public void onAdminDeclined() {

        // Handled by the base class session reset.
        resetSessionState();
    }

    @Override
    public void onAdminApproved() {
        returnToMainDrawer();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2001 is the Google sign-in result. Every other code is passed to the Facebook
        // callback manager before the switch below handles codes 2 and 1080.
        if (requestCode == 2001) {
            handleGoogleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case 2:
                // Returning from device settings runs the permission check again.
                requestLocationPermission();
                break;
            case 1080:
                // On any other result the country list is still fetched, so the picker can be
                // filled without a new location update.
                if (resultCode == Activity.RESULT_OK) {
                    locationHelper.startLocationUpdates();
                } else {
                    fetchCountryList();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then MainActivity opens and this task's activities
        // finish.
        super.onBackPressed();
        openMainActivity();
    }

    /**
     * Handle click of different view,
     * like select country , for signIn and registation
     * Sing In using facebook and Google click listener.
     * Forgot Password Dialog.
     *
     * @param view the view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSignIn:
                // The manual request is sent only when validateInput passes.
                if (validateInput()) {
                    submitSignIn("manual");
                }

                break;
            case R.id.tvGoRegister:
                openRegister();
                break;
            case R.id.ivFacebook:
                // Logging out first clears any stored Facebook token, so each tap starts a new
                // login.
                LoginManager.getInstance().logOut();
                startFacebookLogin();
                break;
            case R.id.tvForgotPassword:
                showForgotPasswordDialog();

                break;
            case R.id.tvSignInCountryCode:
                showCountryPicker();

                break;
            case R.id.ivGoogle:
                // Sign-out is asynchronous, and startGoogleSignIn does not wait for it.
                signOutGoogle();
                startGoogleSignIn();

                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        btnSignIn = (MyFontButton) findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(this);
        tvForgotPassword = (MyAppTitleFontTextView) findViewById(R.id.tvForgotPassword);
        tvForgotPassword.setOnClickListener(this);
        etEmail = (MyFontEdittextView) findViewById(R.id.etSignInEmail);
        etPassword = (MyFontEdittextView) findViewById(R.id.etSignInPassword);
        etPassword.setOnEditorActionListener(this);
        tvRegister = (MyAppTitleFontTextView) findViewById(R.id.tvGoRegister);
        tvRegister.setOnClickListener(this);


        facebookButton = (ImageView) findViewById(R.id.ivFacebook);
        facebookButton.setOnClickListener(this);
        googleButton = (ImageView) findViewById(R.id.ivGoogle);

        googleButton.setOnClickListener(this);

        // Must exist before any Facebook login, since onActivityResult forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // enableAutoManage registers this activity as the connection-failure listener and manages
        // connect and disconnect.
        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions).build();

        tvCountryCode = (MyFontTextViewMedium) findViewById(R.id.tvSignInCountryCode);
        tvCountryCode.setOnClickListener(this);
        etPhoneNumber = (MyFontEdittextView) findViewById(R.id.etSignInContactNumber);

        // Created here because onStart, which runs after onCreate, calls
        // requestLocationPermission, and that uses it.
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationCallback(this);
        // Starts empty and is filled by parseCountries when the country response arrives.
        countryList = new ArrayList<>();


    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handle = false;
        switch (v.getId()) {
            case R.id.etSignInPassword:
                // Only the Done action on the password field is consumed; returning true stops the
                // default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validateInput()) {
                        submitSignIn("manual");
                    }
                    handle = true;
                }
                break;
        }
        return handle;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String
            permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the platform delivers when the request is interrupted, is
        // ignored.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 2:
                    onLocationPermissionResult(grantResults);
                    break;
            }
        }
    }

    /*
        register this activity as listener for network connectivity and admin approval changes
    */
    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so permission state is checked again after returning from other
        // screens or settings.
        requestLocationPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onStart, which restarts updates through the permission check.
        locationHelper.stopLocationUpdates();
    }

    /**
     * Reverse-geocodes currentLocation off the UI thread and selects the matching country by name;
     * it falls back to Iraq when no country is found.
     */
    protected class GeocodeTask extends AsyncTask<Object, Void, Object> {
        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because handleCountriesResponse passes a String array; the params
            // themselves are not read.
            return geocodeLocation((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onAddressResolved((Address) result);
        }

        @Override
        protected void onProgressUpdate(Void[] values) {
            // Reached only through publishProgress in geocodeLocation and runs on the UI thread.
            fallbackToIraq(values);
        }

        protected void fallbackToIraq(Void... values) {
            super.onProgressUpdate(values);
            selectCountryByName("Iraq");
        }


        /**
         * geocode location that currently available to get location address
         *
         * @return data to be invoked on resolved
         */
        protected Address geocodeLocation(String... params) {
            // Locale.US asks for English place names, which selectCountryByName then matches by
            // prefix against the list.
            Geocoder geocoder = new Geocoder(SignInActivity.this, Locale.US);
            try {
                // Asks for at most one address. This is a blocking call, hence the background
                // thread.
                List<Address> addresses = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    return addresses.get(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
                AppLogger.log("RegisterActivity", e);
                // On an IOException, Iraq is selected on the UI thread through progress. Null is
                // then returned, and onAddressResolved selects Iraq again.
                publishProgress();
            }
            return null;
        }


        /**
         * Called with the address resolved for the location; falls back to Iraq when it is null or
         * names no country
         *
         * @param data that being resolved
         */
        protected void onAddressResolved(Address data) {

            // The city falls back from locality to sub-admin area to admin area, and the last of
            // these may itself be null.
            if (data != null && data.getCountryName() != null) {
                countryName = data.getCountryName();
                selectCountryByName(countryName);
                if (data.getLocality() != null) {
                    currentCityName = data.getLocality();
                } else if (data.getSubAdminArea() != null) {
                    currentCityName = data.getSubAdminArea();
                } else {
                    currentCityName = data.getAdminArea();
                }
                AppLogger.log("RegisterActivity", "countryName= " + countryName);
                AppLogger.log("RegisterActivity", "currentCityName= " + currentCityName);
            } else {
                selectCountryByName("Iraq");
            }
        }


    }
}
