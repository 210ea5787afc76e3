/*
 * Stand-in for Google Play services' Auth: e_3 is the Google sign-in API a GoogleApiClient is
 * built with, h the sign-in calls (see GoogleSignInApi).
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class a_2 {

    public static final Api<GoogleSignInOptions> e_3 = new Api<>();
    public static final GoogleSignInApi h = new GoogleSignInApi();
}
