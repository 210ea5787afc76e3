/*
 * Stand-in for the Facebook SDK's AccessToken: the signed-in account, known here by its user id
 * and e-mail (see com.facebook.login.j).
 */
package com.facebook;

public class a_2 {

    private final String userId;
    private final String email;

    public a_2(String userId, String email) {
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
