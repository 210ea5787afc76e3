/*
 * Keeps the server's copy of this device's push token current. When the Firebase instance id token
 * is refreshed, onTokenRefresh stores it locally and, only if a session token exists,
 * sendDeviceToken posts it together with the provider id and session token. onResponse then shows
 * the server's message on success or passes the error code on failure.
 */
package com.jalnoria.eber.driver;

import android.text.TextUtils;

import com.jalnoria.eber.driver.interfaces.ResponseListener;
import com.jalnoria.eber.driver.parser.JsonRequestTask;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.PreferenceHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmInstanceIdService extends FirebaseInstanceIdService implements ResponseListener {

    /**
     * Assigned in onTokenRefresh before sendDeviceToken reads it, so sendDeviceToken depends on
     * that assignment happening first.
     */
    private PreferenceHelper sessionManager;

    /**
     * @param deviceToken is update device token in server
     */
    private void sendDeviceToken(String deviceToken) {
        JSONObject updateDeviceInfo = new JSONObject();
        try {
            updateDeviceInfo.accumulate("token", sessionManager.getSessionToken());
            updateDeviceInfo.accumulate("provider_id", sessionManager.getProviderId());
            updateDeviceInfo.accumulate("device_token", deviceToken);
            // Request code 26; onResponse handles the reply without checking the code.
            new JsonRequestTask(this, "https://www.rideservice.example/updateproviderdevicetoken",
                    updateDeviceInfo, 26, this, "POST");
        } catch (JSONException e) {
            AppLogger.logException("FCM Token Refresh", e);
        }
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        sessionManager = PreferenceHelper.getInstance(this);
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Stored whether or not there is a session; only the upload below depends on one.
        sessionManager.putDeviceToken(refreshedToken);
        // The token is uploaded only when a session token is stored.
        if (sessionManager.getSessionToken() != null) {
            sendDeviceToken(refreshedToken);
        }
    }

    @Override
    public void onResponse(String response, int methodCode) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject responseJson = new JSONObject(response);
                // If success is true the server's message is shown; if false, error_code goes to
                // showErrorToast. A missing key throws and is logged.
                if (responseJson.getBoolean("success")) {
                    AppUtils.showMessageToast(responseJson.getString("message"), this);
                } else {
                    AppUtils.showErrorToast(responseJson.getString("error_code"), this);
                }
            } catch (JSONException e) {
                AppLogger.logException("FCM Token Refresh", e);
            }
        }
    }
}
