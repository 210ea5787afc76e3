/*
 * Stand-in for the Facebook SDK's LoginManager (LoginManager.getInstance()). There is no Facebook
 * account unless a test gives one with setTestAccount. Logging in starts an Intent with the
 * action ACTION_LOGIN for request code LOGIN_REQUEST_CODE; it carries the test account, if any,
 * in the extras EXTRA_ID and EXTRA_EMAIL. The result the activity gets back goes to the
 * CallbackManager: RESULT_OK with an account is a success with that account, anything else a
 * cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();
    private static String testAccountId;
    private static String testAccountEmail;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Gives the stand-in a Facebook account; a null id takes it away again.
     */
    public static void setTestAccount(String id, String email) {
        testAccountId = id;
        testAccountEmail = email;
    }

    public void logOut() {
        // No session is kept, so there is nothing to log out of.
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String id = data == null ? null : data.getStringExtra(EXTRA_ID);
                if (resultCode == Activity.RESULT_OK && id != null) {
                    callback.onSuccess(new LoginResult(
                            new AccessToken(id, data.getStringExtra(EXTRA_EMAIL))));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        if (testAccountId != null) {
            intent.putExtra(EXTRA_ID, testAccountId);
            intent.putExtra(EXTRA_EMAIL, testAccountEmail);
        }
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
