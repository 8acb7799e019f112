package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for a Firebase Auth user (a sign-in service, not rebuilt here). No mail is sent, so
 * the address reads as verified only once verifyEmail() stands for the owner opening the link and
 * reload() has read the user again.
 */
public class FirebaseUser {

    private String email;
    private boolean verificationSent;
    private boolean verifiedOnService;
    private boolean emailVerified;

    FirebaseUser() {
    }

    /** The email address, or null while none is set. */
    public String getEmail() {
        return email;
    }

    /** Updates the email address; the new address is not verified. */
    public Task<Void> updateEmail(String email) {
        this.email = email;
        verificationSent = false;
        verifiedOnService = false;
        emailVerified = false;
        // Always completes at once with success; the real update fails, for one, on a malformed
        // address or a sign-in that is not recent.
        return Tasks.forResult(null);
    }

    /** Sends the verification link to the email address. */
    public Task<Void> sendEmailVerification() {
        if (email == null) {
            return Tasks.forException(new IllegalStateException("The user has no email address"));
        }
        verificationSent = true;
        return Tasks.forResult(null);
    }

    /** Whether the email address was verified when the user was last read. */
    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** Reads the user again, with the verification as it stands now. */
    public Task<Void> reload() {
        emailVerified = verifiedOnService;
        return Tasks.forResult(null);
    }

    /**
     * Stands for the owner opening the link that sendEmailVerification() sent; only tests call it.
     */
    public void verifyEmail() {
        verifiedOnService = verificationSent;
    }
}
