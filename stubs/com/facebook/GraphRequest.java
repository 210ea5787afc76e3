/*
 * Stand-in for the Facebook SDK's GraphRequest, only the "me" request
 * (GraphRequest.newMeRequest(token, callback)). Run with executeAsync(), it answers on the main
 * thread with the token's account: "id" and, when the account has one, "email".
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
                                            GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        // The answer always holds the fields the account has, whatever is asked for.
    }

    public void executeAsync() {
        final JSONObject object = new JSONObject();
        try {
            object.put("id", accessToken.getUserId());
            if (accessToken.getEmail() != null) {
                object.put("email", accessToken.getEmail());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(object, new GraphResponse());
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
