package com.firebase.ui.auth;

import android.content.Intent;

/**
 * Stand-in for FirebaseUI Auth's sign-in response (a sign-in service, not rebuilt here). A
 * cancelled sign-in returns no data, and so no response.
 */
public class IdpResponse {

    static final String EXTRA_RESPONSE = "com.firebase.ui.auth.RESPONSE";

    /**
     * Never set here, so getError() always gives null.
     */
    private Exception error;

    private IdpResponse() {
    }

    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_RESPONSE)) {
            return null;
        }
        return new IdpResponse();
    }

    /** The error of a failed sign-in, or null. */
    public Exception getError() {
        return error;
    }
}
