package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth (a sign-in service, not rebuilt here). It holds the user whom the
 * stand-in sign-in screen (com.firebase.ui.auth.SignInActivity) signed in, until sign-out.
 */
public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    /**
     * Needs no initialized FirebaseApp; the real getInstance throws IllegalStateException without
     * one.
     */
    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** What a finished sign-in leaves: a signed-in user with no email address yet. */
    public FirebaseUser signIn() {
        currentUser = new FirebaseUser();
        return currentUser;
    }
}
