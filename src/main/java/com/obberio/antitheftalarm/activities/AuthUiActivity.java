/*
 * Runs a FirebaseUI sign-in screen and routes its result by where the activity was started from.
 * onCreate reads two int extras and passes the matching value to startSignIn as the request code,
 * and onActivityResult branches on that same code. A result for 41689 opens MainActivity on
 * success. A result for 46791 always ends at the pattern or PIN compare screen that openLockScreen
 * picks from AppPreferences, even after a failed or cancelled sign-in.
 */
package com.obberio.antitheftalarm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.alarm.AppPreferences;

import java.util.Arrays;
import java.util.List;

public class AuthUiActivity extends AppCompatActivity {

    private static final String TAG = AuthUiActivity.class.getSimpleName();

    /**
     * Read only by openLockScreen, to choose between the pattern and PIN screens.
     */
    private AppPreferences lockSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lockSettings = new AppPreferences(this);

        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        // The -1 default never equals either code, so with neither extra present no sign-in is
        // started.
        if (getIntent().getIntExtra(getString(R.string.put_extra_from_main), -1) == 41689) {
            startSignIn(41689);
        } else if (getIntent().getIntExtra(getString(R.string.put_extra_from_trigger), -1) == 46791) {

            // Only on the trigger path, and only when a user is signed in, is that user signed out
            // before sign-in.
            if (mAuth.getCurrentUser() != null) mAuth.signOut();
            startSignIn(46791);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This may be null, for example when the user backs out of the sign-in screen;
        // showAuthError treats null as a cancel.
        IdpResponse response = IdpResponse.fromResultIntent(data);
        if (requestCode == 41689) {
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                showAuthError(response);
            }
        }
        // This is a separate if rather than an else-if, but the two codes differ, so at most one
        // branch runs per result.
        if (requestCode == 46791) {
            if (resultCode == RESULT_OK) {
                openLockScreen();
            } else {
                // With a null response, showAuthError has already called finish, and
                // openLockScreen still starts the lock screen and finishes again.
                showAuthError(response);
                openLockScreen();
            }
        }
    }

    /**
     * The caller's requestCode is passed through unchanged so onActivityResult can tell the two
     * paths apart; the same URL string serves as both the terms link and the privacy link.
     */
    private void startSignIn(int requestCode) {
        // Choose authentication providers
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build(),
                new AuthUI.IdpConfig.PhoneBuilder().build(),
                new AuthUI.IdpConfig.GoogleBuilder().build(),
                new AuthUI.IdpConfig.FacebookBuilder().build(),
                new AuthUI.IdpConfig.TwitterBuilder().build());

        // Create and launch sign-in intent
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setLogo(R.mipmap.ic_launcher)
                        .setAvailableProviders(providers)
                        .setTosUrl(getString(R.string.privacy_policy_url))
                        .setPrivacyPolicyUrl(getString(R.string.privacy_policy_url))
                        .setIsSmartLockEnabled(true, true)
                        .build(),
                requestCode);
    }

    /**
     * A true pattern state sends the user to the pattern compare action and anything else to PIN
     * compare; both carry the put_extra_from_auth flag, and this activity then finishes.
     */
    private void openLockScreen() {
        if (lockSettings.getPatternState()) {
            Intent intent = new Intent("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN", null, this,
                    PatternActivity.class);
            intent.putExtra(getString(R.string.put_extra_from_auth), true);
            startActivity(intent);
        } else {
            Intent intent = new Intent("com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN", null, this,
                    PinActivity.class);
            intent.putExtra(getString(R.string.put_extra_from_auth), true);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Only the null case closes the activity; otherwise the error text, or a generic fallback when
     * no error is attached, is shown and the caller decides what happens next.
     */
    private void showAuthError(IdpResponse response) {
        if (response == null) {
            Toast.makeText(AuthUiActivity.this, R.string.auth_sign_in_cancelled, Toast.LENGTH_LONG).show();
            finish();
        } else {
            if (response.getError() != null) {
                Toast.makeText(AuthUiActivity.this, response.getError().getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(AuthUiActivity.this, getString(android.R.string.unknownName), Toast.LENGTH_LONG).show();
            }

        }
    }
}
