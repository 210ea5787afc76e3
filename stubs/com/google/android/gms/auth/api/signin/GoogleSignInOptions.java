/*
 * Stand-in for Google Play services' GoogleSignInOptions: f is the default sign-in, a_2 its
 * builder (b() asks for the e-mail, d() builds).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions f = new GoogleSignInOptions();

    private GoogleSignInOptions() {

    }

    public static class a_2 {

        public a_2(GoogleSignInOptions options) {
        }

        public a_2 b() {
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions();
        }
    }
}
