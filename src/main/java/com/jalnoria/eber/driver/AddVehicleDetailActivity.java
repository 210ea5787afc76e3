/*
 * Fetches, validates and saves one driver vehicle. onCreate chooses edit or add mode. In edit mode
 * vehicleId comes from DataManager, and getVehicleDetail posts request 57, whose reply fills the
 * three fields in onResponse. The save button runs validateInput and then saveVehicle, which posts
 * request 59 to the add or update URL depending on vehicleId. Both requests are built on
 * sessionJson, and a successful 59 reply shows the server message and finishes the screen.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.models.DataManager;
import com.jalnoria.eber.driver.parser.JsonRequestTask;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.yella.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a vehicle, or edits the one whose id the vehicle list put in DataManager (opened with
 * is_from_select_vehicle_activity true). A saved vehicle goes back to the list, which refetches.
 */
public class AddVehicleDetailActivity extends BaseActivity {

    private MyFontEdittextView etVehicleName, etVehicleModel, etVehiclePlateNo;
    /**
     * Null in add mode and set only in onCreate for edit mode; it both adds vehicle_id to every
     * request body and selects the update URL in saveVehicle.
     */
    private String vehicleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle_detail);
        initToolbar();
        etVehicleName = (MyFontEdittextView) findViewById(R.id.etVehicleName);
        etVehicleModel = (MyFontEdittextView) findViewById(R.id.etVehicleModel);
        etVehiclePlateNo = (MyFontEdittextView) findViewById(R.id.etVehiclePlateNo);
        MyFontButton saveButton = (MyFontButton) findViewById(R.id.btnSaveVehicle);
        // The activity is its own click listener; onClick sends only btnSaveVehicle through
        // validateInput before saving.
        saveButton.setOnClickListener(this);
        // the add button and the admin alert open this with false, the list's edit with true
        if (getIntent().getBooleanExtra("is_from_select_vehicle_activity", false)
                && !TextUtils.isEmpty(DataManager.getInstance().getVehicleId())) {
            // Both conditions must hold: an edit-mode extra with an empty stored id falls back to
            // add mode, and vehicleId stays null.
            vehicleId = DataManager.getInstance().getVehicleId();
            showToolbarTitle(getString(R.string.text_edit_vehicle));
            // The fields stay empty until the code-57 reply reaches onResponse.
            getVehicleDetail();
        } else {
            showToolbarTitle(getString(R.string.text_add_vehicle));
        }
    }

    /**
     * Builds the body shared by both requests: provider id and session token from preferences,
     * plus vehicle_id only when vehicleId is set. No key repeats on the fresh object, so each
     * accumulate stores a single value.
     */
    private JSONObject sessionJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.accumulate("provider_id", preferenceHelper.getProviderId());
        jsonObject.accumulate("token", preferenceHelper.getSessionToken());
        if (vehicleId != null) {
            jsonObject.accumulate("vehicle_id", vehicleId);
        }
        return jsonObject;
    }

    private void getVehicleDetail() {
        try {
            JSONObject jsonObject = sessionJson();
            // The dialog is hidden at the top of onResponse, which runs for both request codes.
            AppUtils.showCustomProgressDialog(this, "", false, null);
            // Code 57 tells onResponse to treat the reply as the detail fetch.
            new JsonRequestTask(this, "https://www.ridehost.example/get_provider_vehicle_detail",
                    jsonObject, 57, this, "POST");
        } catch (JSONException e) {
            AppLogger.logException("GetProviderVehicleDetail", e);
        }
    }

    private void saveVehicle() {
        try {
            JSONObject jsonObject = sessionJson();
            // Trimmed the same way validateInput trims, so whitespace-only input never reaches
            // this point.
            jsonObject.accumulate("name", etVehicleName.getText().toString().trim());
            jsonObject.accumulate("model", etVehicleModel.getText().toString().trim());
            jsonObject.accumulate("plate_no", etVehiclePlateNo.getText().toString().trim());
            // A null vehicleId means add mode; any set id sends the same body, id included, to the
            // update URL instead.
            String url = vehicleId == null ? "https://www.ridehost.example/add_provider_vehicle"
                    : "https://www.ridehost.example/update_provider_vehicle";
            AppUtils.showCustomProgressDialog(this, "", false, null);
            new JsonRequestTask(this, url, jsonObject, 59, this, "POST");
        } catch (JSONException e) {
            AppLogger.logException("SaveProviderVehicle", e);
        }
    }

    @Override
    public void onResponse(String response, int serviceCode) {
        // Hidden first, so every exit below, including an empty reply or a parse failure, leaves
        // no dialog showing.
        AppUtils.hideCustomProgressDialog();
        // A null or empty reply is dropped without a message, and the screen stays as it is.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        AppLogger.logDebug("VEHICLE_DETAIL", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getBoolean throws when success is missing or not a boolean, which lands in the catch
            // below and is only logged.
            if (!jsonObject.getBoolean("success")) {
                AppUtils.showErrorToast(jsonObject.optString("error_code"), this);
                return;
            }
            switch (serviceCode) {
                case 57:
                    // getJSONObject throws if vehicle_detail is absent, while optString gives an
                    // empty string for a missing field, so a partial detail blanks those fields.
                    JSONObject vehicle = jsonObject.getJSONObject("vehicle_detail");
                    etVehicleName.setText(vehicle.optString("name"));
                    etVehicleModel.setText(vehicle.optString("model"));
                    etVehiclePlateNo.setText(vehicle.optString("plate_no"));
                    break;
                case 59:
                    AppUtils.showMessageToast(jsonObject.optString("message"), this);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            AppLogger.logException("VehicleDetail", e);
        }
    }

    @Override
    protected boolean validateInput() {
        // Checks run in screen order and stop at the first field that is empty after trimming, so
        // only one toast shows and focus moves there; with name and model both empty, only the
        // name is reported.
        String errorMessage = null;
        if (TextUtils.isEmpty(etVehicleName.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_vehicle_name);
            etVehicleName.requestFocus();
        } else if (TextUtils.isEmpty(etVehicleModel.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_vehicle_model);
            etVehicleModel.requestFocus();
        } else if (TextUtils.isEmpty(etVehiclePlateNo.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_plate_no);
            etVehiclePlateNo.requestFocus();
        }
        if (errorMessage != null) {
            AppUtils.showToast(errorMessage, this);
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
        // && short-circuits, so validateInput runs only for the save button, and saveVehicle runs
        // only when it returns true.
        if (view.getId() == R.id.btnSaveVehicle && validateInput()) {
            saveVehicle();
        }
    }
}
