/*
 * Stand-in for Google Play services' Google sign-in calls (Auth.GoogleSignInApi). There is no
 * Google account unless a test gives one with setTestAccount. The sign-in Intent has the action
 * ACTION_SIGN_IN and carries the test account, if any, in the extras EXTRA_ID and EXTRA_EMAIL; a
 * result Intent with those extras is a signed-in account, anything else (also no Intent) a failed
 * sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";

    private static final int SUCCESS = 0;
    private static final int SIGN_IN_CANCELLED = 12501;

    private static String testAccountId;
    private static String testAccountEmail;

    /**
     * Gives the stand-in a Google account; a null id takes it away again.
     */
    public static void setTestAccount(String id, String email) {
        testAccountId = id;
        testAccountEmail = email;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (testAccountId != null) {
            intent.putExtra(EXTRA_ID, testAccountId);
            intent.putExtra(EXTRA_EMAIL, testAccountEmail);
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null) {
            return new GoogleSignInResult(new Status(SIGN_IN_CANCELLED), null);
        }
        return new GoogleSignInResult(new Status(SUCCESS),
                new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL)));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        // Nobody stays signed in, so signing out always succeeds.
        return new PendingResult<>(new Status(SUCCESS));
    }
}
