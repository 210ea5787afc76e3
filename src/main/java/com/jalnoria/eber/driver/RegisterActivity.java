/*
 * Collects the registration form and posts it, then reads the reply with the sign-in parser.
 * onCreate wires the views and fetches the country list. The first country in the reply sets the
 * code and the phone length limits, and the picker dialog can later change them through the same
 * selectCountry. The register button runs validateInput, which checks the phone length against
 * those limits, and only then calls register. onResponse hides the progress dialog and dispatches
 * on the request code.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jalnoria.eber.driver.components.CountryPickerDialog;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextViewMedium;
import com.jalnoria.eber.driver.models.Country;
import com.jalnoria.eber.driver.parser.JsonRequestTask;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.yella.driver.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register screen: name, e-mail, password, country code and phone. The reply is read like a
 * sign-in (parseProfile) and the documents screen follows. Request codes: 1 register, 37 country
 * list.
 */
public class RegisterActivity extends BaseActivity {

    private MyFontEdittextView etFirstName, etLastName, etEmail, etPassword, etPhoneNumber;
    private MyFontTextViewMedium tvCountryCode;
    private MyFontButton btnRegister;
    private ArrayList<Country> countryList;
    private CountryPickerDialog countryPickerDialog;
    /**
     * Both stay 0 until a country is selected, so before the country list arrives any non-empty
     * number fails the length check.
     */
    private int maxPhoneNumberLength;
    private int minPhoneNumberLength;

    private void fetchCountryList() {
        AppUtils.showProgressDialog(this, "", false, null);
        // A GET with no body; the reply comes back as code 37 and fills countryList.
        new JsonRequestTask(this, "https://www.driver-api.example/country_list", null, 37, this, "GET");
    }

    private void selectCountry(Country country) {
        // The typed number is cleared only when the code changes.
        if (!TextUtils.equals(tvCountryCode.getText(), country.getCountryPhoneCode())) {
            etPhoneNumber.getText().clear();
        }
        tvCountryCode.setText(country.getCountryPhoneCode());
        maxPhoneNumberLength = country.getPhoneNumberMaxLength();
        minPhoneNumberLength = country.getPhoneNumberMinLength();
        // Replaces any filters on the field and caps typing at the country's maximum; if
        // getPhoneNumberMaxLength returns 10, an 11th digit is refused. The minimum is checked
        // only in validateInput.
        etPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxPhoneNumberLength)});
    }

    private void showCountryPicker() {
        // A new dialog is built on every tap over the shared countryList, so it offers whatever
        // the list holds at that moment.
        countryPickerDialog = new CountryPickerDialog(this, countryList) {
            @Override
            public void onCountrySelected(int position, ArrayList<Country> countries) {
                selectCountry(countries.get(position));
                // The callback dismisses the dialog through the field assigned just above.
                countryPickerDialog.dismiss();
            }
        };
        countryPickerDialog.show();
    }

    private void register() {
        JSONObject object = new JSONObject();
        try {
            object.accumulate("first_name", etFirstName.getText().toString().trim());
            object.accumulate("last_name", etLastName.getText().toString().trim());
            object.accumulate("email", etEmail.getText().toString().trim());
            object.accumulate("password", etPassword.getText().toString());
            // Filled by selectCountry; validateInput cannot pass before that has run, because the
            // length limits start at 0.
            object.accumulate("country_phone_code", tvCountryCode.getText().toString());
            object.accumulate("phone", etPhoneNumber.getText().toString());
            object.accumulate("device_type", "android");
            object.accumulate("device_token", preferenceHelper.getDeviceToken());
            object.accumulate("login_by", "manual");
            object.accumulate("app_version", getVersionName());
            AppUtils.showProgressDialog(this, getString(R.string.msg_loading), false, null);
            new JsonRequestTask(this, "https://www.driver-api.example/providerregister", object, 1, this, "POST");
        } catch (JSONException e) {
            AppLogger.log("RegisterActivity", e);
        }
    }

    @Override
    public void onResponse(String response, int serviceCode) {
        // Hidden before the empty-reply check, so no exit leaves the dialog up.
        AppUtils.hideProgressDialog();
        if (TextUtils.isEmpty(response)) {
            return;
        }
        switch (serviceCode) {
            case 1:
                AppLogger.log("REGISTER", response);
                // The documents screen opens only when parseProfile returns true; otherwise the
                // user stays on the form.
                if (parseContent.parseProfile(response, serviceCode)) {
                    openDocuments();
                }
                break;
            case 37:
                // Only the first country is chosen; the picker offers the others.
                if (parseContent.parseCountries(response, countryList) && !countryList.isEmpty()) {
                    // The isEmpty check guards get(0) when parsing succeeds but adds no country.
                    selectCountry(countryList.get(0));
                }
                break;
        }
    }

    @Override
    protected boolean validateInput() {
        // The raw length, not trimmed, so spaces count toward the country's limits.
        int numberLength = etPhoneNumber.getText().length();
        String errorMessage = null;
        MyFontEdittextView field = null;
        // Checks run in form order and stop at the first failure. Every branch that sets
        // errorMessage also sets field, so requestFocus below never meets a null.
        if (TextUtils.isEmpty(etFirstName.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_name);
            field = etFirstName;
        } else if (TextUtils.isEmpty(etLastName.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_lname);
            field = etLastName;
        } else if (!AppUtils.isValidEmail(etEmail.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_valid_email);
            field = etEmail;
        } else if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_password);
            field = etPassword;
        } else if (etPassword.getText().toString().trim().length() < 6) {
            errorMessage = getString(R.string.msg_enter_valid_password);
            field = etPassword;
        } else if (numberLength == 0) {
            errorMessage = getString(R.string.msg_enter_number);
            field = etPhoneNumber;
        } else if (numberLength > maxPhoneNumberLength || numberLength < minPhoneNumberLength) {
            errorMessage = getString(R.string.msg_enter_valid_number);
            field = etPhoneNumber;
        }
        if (errorMessage != null) {
            field.requestFocus();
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRegister:
                if (validateInput()) {
                    register();
                }
                break;
            case R.id.tvRegisterCountryCode:
                showCountryPicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initToolbar();
        showToolbarTitle(getString(R.string.text_register));
        etFirstName = (MyFontEdittextView) findViewById(R.id.etRegisterFirstName);
        etLastName = (MyFontEdittextView) findViewById(R.id.etRegisterLastName);
        etEmail = (MyFontEdittextView) findViewById(R.id.etRegisterEmail);
        etPassword = (MyFontEdittextView) findViewById(R.id.etRegisterPassword);
        etPhoneNumber = (MyFontEdittextView) findViewById(R.id.etRegisterContactNumber);
        tvCountryCode = (MyFontTextViewMedium) findViewById(R.id.tvRegisterCountryCode);
        // The code view and the button both send clicks to onClick, which tells them apart by id.
        tvCountryCode.setOnClickListener(this);
        btnRegister = (MyFontButton) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
        // Created before fetchCountryList, so the list exists when the code-37 reply is parsed
        // into it.
        countryList = new ArrayList<>();
        fetchCountryList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, because other screens call the same setters for the shared
        // receivers.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }
}
