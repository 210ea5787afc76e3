/*
 * Stand-in for Google Play services' GoogleApiClient, built with d.a_2. The sign-in stand-in
 * (com.google.android.gms.auth.api.signin.GoogleSignInApi) needs no connection, so the client
 * holds nothing and never reports a failed connection.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class d {

    private d() {

    }

    public interface c {
        void a(ConnectionResult result);
    }

    public static class a_2 {

        public a_2(Context context) {
        }

        public a_2 a(FragmentActivity activity, c listener) {
            return this;
        }

        public <O> a_2 a(Api<O> api, O options) {
            return this;
        }

        public d b() {
            return new d();
        }
    }
}
