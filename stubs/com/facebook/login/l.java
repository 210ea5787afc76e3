/*
 * Stand-in for the Facebook SDK's LoginResult: a() is the signed-in account's access token.
 */
package com.facebook.login;

import com.facebook.a_2;

public class l {

    private final a_2 accessToken;

    l(a_2 accessToken) {
        this.accessToken = accessToken;
    }

    public a_2 a() {
        return accessToken;
    }
}
