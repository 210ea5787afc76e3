/*
 * Stand-in for the Facebook SDK's AccessToken: the signed-in account, known here by its user id
 * and e-mail (see com.facebook.login.LoginManager).
 */
package com.facebook;

public class AccessToken {

    private final String userId;
    private final String email;

    public AccessToken(String userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    String getUserId() {
        return userId;
    }

    String getEmail() {
        return email;
    }
}
