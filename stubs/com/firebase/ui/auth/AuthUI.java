package com.firebase.ui.auth;

import android.content.Intent;

import java.util.List;

/**
 * Stand-in for FirebaseUI Auth (a sign-in service, not rebuilt here). The intent it builds opens
 * the plain sign-in screen SignInActivity, whatever the providers, logo and links.
 */
public class AuthUI {

    private AuthUI() {
    }

    /** The instance. */
    public static AuthUI b() {
        return new AuthUI();
    }

    /** A builder of the sign-in intent. */
    public SignInIntentBuilder d() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {

        private IdpConfig() {
        }

        /** The builder of one provider's configuration. */
        public static class ProviderBuilder {
            public IdpConfig b() {
                return new IdpConfig();
            }
        }

        public static class b_2 extends ProviderBuilder {
        }

        public static class c extends ProviderBuilder {
        }

        public static class d extends ProviderBuilder {
        }

        public static class e extends ProviderBuilder {
        }

        public static class f extends ProviderBuilder {
        }
    }

    public static class SignInIntentBuilder {

        /** The logo. */
        public SignInIntentBuilder a(int logo) {
            return this;
        }

        /** The providers. */
        public SignInIntentBuilder a(List<IdpConfig> providers) {
            return this;
        }

        /** The terms of service link. */
        public SignInIntentBuilder a(String url) {
            return this;
        }

        /** The privacy policy link. */
        public SignInIntentBuilder b(String url) {
            return this;
        }

        /** Smart Lock for credentials and hints. */
        public SignInIntentBuilder a(boolean credentials, boolean hints) {
            return this;
        }

        /** The sign-in intent. */
        public Intent a() {
            return new Intent(SignInActivity.ACTION_SIGN_IN);
        }
    }
}
