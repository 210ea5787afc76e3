/*
 * Lists the driver's vehicles, lets the driver pick the current one, and opens the add or edit
 * vehicle screen. Each start posts the provider id and session token to fetch the list. onResponse
 * uses the request code to route each reply to parseVehicleList or parseChangeVehicleResponse.
 * Tapping an approved row that is not already current sends a change request and marks that row at
 * once; a failed change reloads the list. Editing passes the chosen vehicle id through the shared
 * DataManager.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnoria.eber.driver.adapter.VehicleListAdapter;
import com.jalnoria.eber.driver.interfaces.ResponseListener;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.models.DataManager;
import com.jalnoria.eber.driver.models.Vehicle;
import com.jalnoria.eber.driver.parser.JsonRequestTask;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.yella.driver.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectVehicleActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private RecyclerView vehicleRecyclerView;
    private MyFontButton addVehicleButton;
    /**
     * Filled only by parseVehicleList, which clears it first; it is created in setupRecyclerView,
     * so it exists before the first reply arrives.
     */
    private ArrayList<Vehicle> vehicles;
    private VehicleListAdapter vehicleAdapter;
    private DataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vehicle);
        initToolbar();
        showToolbarTitle(getString(R.string.text_manage_vehicles));
        addVehicleButton = (MyFontButton) findViewById(R.id.btnAddVehicle);
        vehicleRecyclerView = (RecyclerView) findViewById(R.id.rcvSelectVehicle);
        dataManager = DataManager.getInstance();

        addVehicleButton.setOnClickListener(this);

        setupRecyclerView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching here rather than in onCreate reloads the list whenever the screen becomes
        // visible again, for example after returning from the add or edit screen.
        fetchVehicleList();
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    private void fetchVehicleList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("provider_id", preferenceHelper.getProviderId());
            jsonObject.accumulate("token", preferenceHelper.getSessionToken());
            // If either accumulate call throws, the method leaves before the progress dialog is
            // shown, so no dialog is left open.
            AppUtils.showCustomProgressDialog(this, "", false, null);
            // Request code 56 must match the case in onResponse that routes the reply to
            // parseVehicleList.
            new JsonRequestTask(SelectVehicleActivity.this,
                    "https://www.ridehost.example/get_provider_vehicle_list", jsonObject, 56,
                    SelectVehicleActivity.this, "POST");
        } catch (JSONException e) {
            AppLogger.logException("GetProviderVehicleList", e);
        }
    }

    private void parseVehicleList(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing success key throws into the catch; on false the current rows stay as they
            // are and only the dialog is hidden.
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                JSONArray jsonArray = jsonObject.getJSONArray("vehicle_list");
                // Clearing first keeps a repeated fetch from doubling the rows; a missing or
                // mistyped key in any element throws into the catch before notifyDataSetChanged
                // runs.
                vehicles.clear();
                for (int index = 0, size = jsonArray.length(); index < size; ++index) {
                    JSONObject object = jsonArray.getJSONObject(index);
                    Vehicle vehicle = new Vehicle();
                    vehicle.setName(object.getString("name"));
                    vehicle.setId(object.getString("_id"));
                    vehicle.setModel(object.getString("model"));
                    vehicle.setSelected(object.getBoolean("is_selected"));
                    vehicle.setPlateNo(object.getString("plate_no"));
                    // Only the value 1 counts as approved; 0 or any other number leaves the
                    // vehicle unapproved, and onVehicleSelected then shows a toast for it.
                    vehicle.setApproved(object.getInt("is_approved_by_admin") == 1);
                    // A null service_type gives empty strings for both the type and its image
                    // address instead of throwing.
                    if (object.isNull("service_type")) {
                        vehicle.setServiceType("");
                        vehicle.setTypeImageUrl("");
                    } else {
                        vehicle.setServiceType(object.getString("service_type"));
                        // type_image_url is used as a path and appended to what
                        // JsonRequestTask.toServerUrl returns for the base address.
                        vehicle.setTypeImageUrl(JsonRequestTask.toServerUrl(this, "https://www.ridehost.example/")
                                + object.getString("type_image_url"));
                    }

                    vehicles.add(vehicle);
                }
                vehicleAdapter.notifyDataSetChanged();
            }
            AppUtils.hideCustomProgressDialog();

        } catch (JSONException e) {
            AppUtils.hideCustomProgressDialog();
            AppLogger.logException("VehicleList", e);
        }
    }

    /**
     * Posts the chosen vehicle id with the provider id and token; the row is marked by the caller,
     * not here.
     */
    private void changeVehicle(String vehicleId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("provider_id", preferenceHelper.getProviderId());
            jsonObject.accumulate("token", preferenceHelper.getSessionToken());
            jsonObject.accumulate("vehicle_id", vehicleId);
            AppUtils.showCustomProgressDialog(this, "", false, null);
            // Request code 58 must match the case in onResponse that calls
            // parseChangeVehicleResponse.
            new JsonRequestTask(SelectVehicleActivity.this,
                    "https://www.ridehost.example/change_current_vehicle", jsonObject, 58,
                    SelectVehicleActivity.this, "POST");
        } catch (JSONException e) {
            AppLogger.logException("change vehicle", e);
        }
    }

    private void parseChangeVehicleResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);

            // A missing success key throws, which only hides the dialog, so the list is not
            // reloaded in that case.
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                AppUtils.hideCustomProgressDialog();
            }
            AppUtils.hideCustomProgressDialog();
            if (!success) {
                // the row was marked before the reply; the list shows the server's current one
                fetchVehicleList();
            }
        } catch (JSONException e) {
            AppUtils.hideCustomProgressDialog();
            AppLogger.logException("change vehicle", e);
        }

    }

    private void setupRecyclerView() {
        vehicles = new ArrayList<>();
        vehicleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        vehicleAdapter = new VehicleListAdapter(this, vehicles) {
            @Override
            public void onVehicleSelected(int pos, String id, boolean isApproved) {
                // only a vehicle that is not already the current one can be chosen
                if (!vehicles.get(pos).isSelected()) {
                    // An unapproved vehicle only gets a toast and nothing is sent. For an approved
                    // one, for example a tap on row 2, changeVehicle gets row 2's id and then
                    // selectVehicle(2) runs before any reply.
                    if (!isApproved) {
                        AppUtils.showToast(getString(R.string.message_vehicle_not_approved),
                                SelectVehicleActivity.this);
                    } else {
                        changeVehicle(vehicles.get(pos).getId());
                        vehicleAdapter.selectVehicle(pos);
                    }
                }


            }

            @Override
            public void onEditVehicle(String id) {
                // The id goes to the shared DataManager before the screen opens with true; the add
                // button opens it with false.
                dataManager.setVehicleId(id);
                openAddVehicleScreen(true);
            }

        };

        vehicleRecyclerView.setAdapter(vehicleAdapter);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddVehicle:
                openAddVehicleScreen(false);
                break;
        }
    }


    @Override
    public void onResponse(String response, int requestCode) {
        // Any code other than 56 or 58 is ignored.
        switch (requestCode) {
            case 56:
                AppLogger.logDebug("GET_PROVIDER_VEHICLE_LIST", response);
                parseVehicleList(response);
                break;
            case 58:
                AppLogger.logDebug("CHANGE_CURRENT_VEHICLE", response);
                parseChangeVehicleResponse(response);
                break;
        }
    }

    /**
     * Left empty, so GPS changes have no effect on this screen.
     */
    @Override
    public void onLocationProviderChanged(boolean isEnabled) {

    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so that this slide pair is used for leaving the screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
