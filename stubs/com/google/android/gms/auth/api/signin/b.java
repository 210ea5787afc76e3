/*
 * Stand-in for Google Play services' GoogleSignInResult: c() tells whether sign-in succeeded,
 * a() is the account then, b() the status.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class b {

    private final Status status;
    private final GoogleSignInAccount account;

    b(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    public boolean c() {
        return account != null;
    }

    public GoogleSignInAccount a() {
        return account;
    }

    public Status b() {
        return status;
    }
}
