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

    public static AuthUI getInstance() {
        return new AuthUI();
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {

        private IdpConfig() {
        }

        /** The builder of one provider's configuration. */
        public static class Builder {
            public IdpConfig build() {
                // Every provider gets the same empty config, unlike the real builders.
                return new IdpConfig();
            }
        }

        public static class EmailBuilder extends Builder {
        }

        public static class FacebookBuilder extends Builder {
        }

        public static class GoogleBuilder extends Builder {
        }

        public static class PhoneBuilder extends Builder {
        }

        public static class TwitterBuilder extends Builder {
        }
    }

    public static class SignInIntentBuilder {

        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        /** The terms of service link. */
        public SignInIntentBuilder setTosUrl(String url) {
            return this;
        }

        public SignInIntentBuilder setPrivacyPolicyUrl(String url) {
            return this;
        }

        /** Smart Lock for credentials and hints. */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean credentials, boolean hints) {
            return this;
        }

        /** The sign-in intent. */
        public Intent build() {
            // Only an action, none of the settings, unlike the real builder's explicit intent.
            return new Intent(SignInActivity.ACTION_SIGN_IN);
        }
    }
}
