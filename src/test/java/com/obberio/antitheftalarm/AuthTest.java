/*
 * Robolectric tests of AuthUiActivity when it is opened from the main screen. setUp signs out and
 * launches the activity with the main screen's extra. answerSignIn then plays the sign-in screen
 * that the activity starts and feeds that screen's result back. One test expects signing in to
 * lead on to MainActivity; the other expects cancelling to leave nobody signed in and show a
 * toast. Both expect the activity to finish.
 */
package com.obberio.antitheftalarm;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.obberio.antitheftalarm.activities.AuthUiActivity;
import com.obberio.antitheftalarm.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AuthUiActivity's sign-in from the main screen, through the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    private Activity auth;

    @Before
    public void setUp() {
        TestHost.owner();
        // Starts every test with no current user, which the getCurrentUser assertions in both
        // tests depend on.
        FirebaseAuth.getInstance().signOut();
        Intent fromMain = new Intent(RuntimeEnvironment.getApplication(), AuthUiActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.put_extra_from_main), 41689);
        auth = Robolectric.buildActivity(AuthUiActivity.class, fromMain).setup().get();
    }

    /** Presses the sign-in screen's first (sign in) or second (cancel) button and hands its result back. */
    private void answerSignIn(int button) {
        ShadowActivity.IntentForResult signIn = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(41689, signIn.requestCode);
        // The sign-in screen is built from the same intent AuthUiActivity sent, so it receives
        // that intent's extras.
        Activity screen = Robolectric.buildActivity(SignInActivity.class, signIn.intent).setup().get();
        ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(button).performClick();
        // As the system hands the result back (Robolectric's receiveResult can't match an implicit intent it resolved)
        ReflectionHelpers.callInstanceMethod(auth, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, signIn.requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, shadowOf(screen).getResultCode()),
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(screen).getResultIntent()));
    }

    @Test
    public void signInEndsInMain() {
        answerSignIn(0);

        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent next = TestHost.nextStartedActivity();
        // The launch of the sign-in screen is also recorded among the started activities, so those
        // entries are skipped until the next started activity is reached.
        while (next.getComponent().getClassName().equals(SignInActivity.class.getName())) {
            next = TestHost.nextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Finishing is expected on both paths, so the auth screen never stays behind the next one.
        assertTrue(auth.isFinishing());
    }

    @Test
    public void cancelClosesWithToast() {
        answerSignIn(1);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The toast text must match the cancelled sign-in string exactly.
        assertEquals(auth.getString(R.string.auth_sign_in_cancelled), ShadowToast.getTextOfLatestToast());
        assertTrue(auth.isFinishing());
    }
}
