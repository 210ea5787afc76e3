/*
 * Stand-in for the Facebook SDK's GraphRequest, only the "me" request (g.a(token, callback)).
 * Run with j(), it answers on the main thread with the token's account: "id" and, when the
 * account has one, "email".
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class g {

    private final a_2 accessToken;
    private final c callback;

    private g(a_2 accessToken, c callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static g a(a_2 accessToken, c callback) {
        return new g(accessToken, callback);
    }

    public void a(Bundle parameters) {
        // The answer always holds the fields the account has, whatever is asked for.
    }

    public void j() {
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
                callback.a(object, new com.facebook.j());
            }
        });
    }

    public interface c {
        void a(JSONObject object, com.facebook.j response);
    }
}
