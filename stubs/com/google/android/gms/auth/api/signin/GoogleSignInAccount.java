/*
 * Stand-in for Google Play services' GoogleSignInAccount: a() is the account id, c() its e-mail.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;
    private final String email;

    GoogleSignInAccount(String id, String email) {
        this.id = id;
        this.email = email;
    }

    public String a() {
        return id;
    }

    public String c() {
        return email;
    }
}
