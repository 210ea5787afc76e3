/*
 * Stand-in for Google Play services' GoogleSignInOptions: DEFAULT_SIGN_IN is the default sign-in,
 * Builder its builder (requestEmail() asks for the e-mail, build() builds).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {

    }

    public static class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
