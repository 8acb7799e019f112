/*
 * Drives the PIN and pattern lock screens under Robolectric: creating a code through
 * PasswordChangeActivity, comparing it when a screen is opened from main, a trigger or sign-in,
 * and the forgot-password dialog. Each test seeds the shared AppPreferences and starts a screen
 * with an intent built by compare. It feeds the screen taps through typePin or a touch stroke
 * through drawPattern. It then reads the outcome back from the preferences, the activity's
 * finishing flag and the queue of started activities. Tests that wait on timers or background work
 * move the main looper on through TestHost.idle or idleFor before they assert.
 */
package com.obberio.antitheftalarm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.obberio.antitheftalarm.activities.AuthUiActivity;
import com.obberio.antitheftalarm.activities.MainActivity;
import com.obberio.antitheftalarm.activities.PasswordChangeActivity;
import com.obberio.antitheftalarm.activities.PatternActivity;
import com.obberio.antitheftalarm.activities.PinActivity;
import com.obberio.antitheftalarm.alarm.AppPreferences;
import com.obberio.antitheftalarm.services.AlarmService;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Creating a PIN and a pattern through PasswordChangeActivity, and unlocking with them.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * The activities read and write these preferences, so every assertion checks stored values
     * here rather than the views.
     */
    private AppPreferences prefs;

    @Before
    public void setUp() {
        // Reassigned from TestHost.owner() before each test; tests then seed it and read it back
        // directly.
        prefs = TestHost.owner();
    }

    /**
     * Taps each digit key, then the done key. The keys array is indexed by the digit's numeric
     * value, so '7' - '0' = 7 picks R.id.button_7. Only the characters '0' to '9' fit; any other
     * character indexes outside the array and throws.
     */
    static void typePin(Activity activity, String pin) {
        int[] keys = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
                R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};
        for (char digit : pin.toCharArray()) {
            activity.findViewById(keys[digit - '0']).performClick();
        }
        // Done is pressed at the end of every call, so one call enters exactly one code; setting a
        // PIN therefore takes two calls, one to enter and one to confirm.
        activity.findViewById(R.id.ib_pin_done).performClick();
    }

    /** Touches the cells ('1' top left to '9' bottom right) of a laid-out pattern view in order. */
    static void drawPattern(View view, String cells) {
        // Event times only need to increase, so they start at 0 and go up by one per event. If the
        // view has not been laid out, its width and height are 0 and every touch lands at the
        // origin.
        long time = 0;
        for (int i = 0; i < cells.length(); i++) {
            // Cells are numbered from '1', so subtracting '1' gives 0 to 8, where cell / 3 is the
            // row and cell % 3 is the column.
            int cell = cells.charAt(i) - '1';
            // Adding 0.5 aims at the middle of a column. For a 300-pixel-wide view, '6' gives cell
            // 5, column 2, so x = 2.5 * 300 / 3 = 250.
            float x = (cell % 3 + 0.5f) * view.getWidth() / 3f;
            // Integer division gives the row; for '6' that is 5 / 3 = 1, so y = 1.5 * height / 3,
            // the centre of the middle row.
            float y = (cell / 3 + 0.5f) * view.getHeight() / 3f;
            // The first cell presses and every later cell moves, so the cells form one continuous
            // stroke in the given order.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, time++, action, x, y, 0));
            // The stroke is lifted at the last cell, at that cell's position, which ends the
            // gesture. The time already moved past the last move, so the lift comes after it.
            if (i == cells.length() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /**
     * Opens PasswordChangeActivity, taps the given row and takes the intent the chooser started
     * from TestHost.nextStartedActivity(). The lock screen is built from that same intent, so it
     * receives whatever action and extras the chooser set.
     */
    private Activity chooseLock(int row, Class<? extends Activity> screen) {
        Activity chooser = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        chooser.findViewById(row).performClick();
        // The chooser must close once a row is tapped, so the lock screen built next is the only
        // one in use.
        assertTrue(chooser.isFinishing());
        return Robolectric.buildActivity(screen, TestHost.nextStartedActivity()).setup().get();
    }

    /**
     * Builds the intent that opens a lock screen in compare mode. The action is chosen by class:
     * PinActivity gets the PIN action and any other class gets the pattern action. A true boolean
     * extra, named by the string resource extraKey, marks where the screen was opened from.
     */
    private static Intent compare(Class<? extends Activity> screen, int extraKey) {
        String action = screen == PinActivity.class ? "com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN"
                : "com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN";
        return new Intent(action, null, RuntimeEnvironment.getApplication(), screen)
                .putExtra(RuntimeEnvironment.getApplication().getString(extraKey), true);
    }

    @Test
    public void createPin() {
        // The same code typed twice enters and confirms it. The PIN, the password-set flag and a
        // false pattern state must then be stored, and the screen closes.
        Activity pin = chooseLock(R.id.ll_choose_pin, PinActivity.class);
        typePin(pin, "1234");
        typePin(pin, "1234");

        assertEquals("1234", prefs.getPinPass());
        assertTrue(prefs.getPassSet());
        assertFalse(prefs.getPatternState());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void createPinRetypedWrongStartsAgain() {
        Activity pin = chooseLock(R.id.ll_choose_pin, PinActivity.class);
        typePin(pin, "1234");
        // A confirmation that does not match stores nothing and keeps the screen open. The next
        // two entries count as a fresh enter and confirm, so 5678 is what ends up stored.
        typePin(pin, "4321");

        assertFalse(prefs.getPassSet());
        assertFalse(pin.isFinishing());
        typePin(pin, "5678");
        typePin(pin, "5678");
        assertEquals("5678", prefs.getPinPass());
    }

    @Test
    public void createPattern() {
        Activity pattern = chooseLock(R.id.ll_choose_pattern, PatternActivity.class);
        View patternView = pattern.findViewById(R.id.lpv_pattern);
        // A four-cell stroke: the top row left to right, then the centre cell.
        drawPattern(patternView, "1235");
        pattern.findViewById(R.id.btn_pattern_right).performClick();
        // Runs 250 ms of looper time between the first confirm and the second stroke, so anything
        // posted after the first confirm has run before the stroke is redrawn.
        TestHost.idleFor(250);
        drawPattern(patternView, "1235");
        pattern.findViewById(R.id.btn_pattern_right).performClick();

        assertEquals("1235", prefs.getPatternPass());
        assertTrue(prefs.getPassSet());
        assertTrue(prefs.getPatternState());
        assertTrue(pattern.isFinishing());
    }

    @Test
    public void createPatternOfThreeDotsIsRefused() {
        Activity pattern = chooseLock(R.id.ll_choose_pattern, PatternActivity.class);
        // A three-cell stroke leaves the continue button disabled, and no pattern is stored.
        drawPattern(pattern.findViewById(R.id.lpv_pattern), "123");

        assertFalse(pattern.findViewById(R.id.btn_pattern_right).isEnabled());
        assertEquals("", prefs.getPatternPass());
    }

    @Test
    public void rightPinTurnsModesOffAndReturnsToMain() {
        // A stored PIN and an active motion mode. A correct entry from main must turn that mode
        // off.
        prefs.setPinPass("1234");
        prefs.setPassSet(true);
        prefs.setMotionModeActive(true);
        Activity pin = Robolectric.buildActivity(PinActivity.class,
                compare(PinActivity.class, R.string.put_extra_from_main)).setup().get();
        typePin(pin, "1234");

        assertFalse(prefs.getMotionModeActive());
        Intent main = TestHost.nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The intent back to MainActivity must carry the show-iad extra set to true.
        assertTrue(main.getBooleanExtra(pin.getString(R.string.put_extra_show_iad), false));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void rightPatternTurnsModesOffAndReturnsToMain() {
        prefs.setPatternPass("1235");
        prefs.setPatternState(true);
        prefs.setPassSet(true);
        // The pattern counterpart: a correct stroke from main must turn the active charger mode
        // off and return to MainActivity.
        prefs.setChargerModeActive(true);
        Activity pattern = Robolectric.buildActivity(PatternActivity.class,
                compare(PatternActivity.class, R.string.put_extra_from_main)).setup().get();
        drawPattern(pattern.findViewById(R.id.lpv_pattern), "1235");

        assertFalse(prefs.getChargerModeActive());
        assertEquals(MainActivity.class.getName(), TestHost.nextStartedActivity().getComponent().getClassName());
        assertTrue(pattern.isFinishing());
    }

    @Test
    public void triggerSoundsAlarmOnlyAfterAlarmGrace() {
        prefs.setPinPass("1234");
        // With a 2000 ms alarm delay, a trigger start launches AlarmService at once. The ringing
        // flag stays false at 1900 ms and is true after 100 ms more, once the full delay has
        // passed.
        prefs.setAlarmDelayValue(2000);
        Robolectric.buildActivity(PinActivity.class, compare(PinActivity.class, R.string.put_extra_from_trigger)).setup();

        assertEquals(AlarmService.class.getName(), TestHost.nextStartedService().getComponent().getClassName());
        TestHost.idleFor(1900);
        assertFalse(prefs.getAlarmRingingState());
        TestHost.idleFor(100);
        assertTrue(prefs.getAlarmRingingState());
    }

    @Test
    public void wrongPinSoundsAlarm() {
        prefs.setPinPass("1234");
        Activity pin = Robolectric.buildActivity(PinActivity.class,
                compare(PinActivity.class, R.string.put_extra_from_main)).setup().get();
        // A wrong PIN sets the ringing flag once the looper idles, and the screen stays open.
        typePin(pin, "9999");
        TestHost.idle();

        assertTrue(prefs.getAlarmRingingState());
        assertFalse(pin.isFinishing());
    }

    @Test
    public void wrongPatternSoundsAlarm() {
        prefs.setPatternPass("1235");
        prefs.setPatternState(true);
        Activity pattern = Robolectric.buildActivity(PatternActivity.class,
                compare(PatternActivity.class, R.string.put_extra_from_main)).setup().get();
        // This stroke takes a different path from the stored '1235', so the compare fails and the
        // alarm rings.
        drawPattern(pattern.findViewById(R.id.lpv_pattern), "9865");
        TestHost.idle();

        assertTrue(prefs.getAlarmRingingState());
        assertFalse(pattern.isFinishing());
    }

    /** A lock screen opened after sign-in, whose forgot dialog takes a new address and sends its link. */
    private Activity forgotDialog(Class<? extends Activity> screen) {
        // A user is signed in and a password is marked set before the screen opens from sign-in.
        // The forgot dialog must then already be showing.
        FirebaseAuth.getInstance().signIn();
        prefs.setPassSet(true);
        Activity lock = Robolectric.buildActivity(screen, compare(screen, R.string.put_extra_from_auth)).setup().get();
        Dialog forgot = ShadowDialog.getLatestDialog();
        assertTrue(forgot.isShowing());
        ((EditText) forgot.findViewById(R.id.et_forgot_email)).setText("ann@example.com");
        // The updated address is checked on the current user before the link is sent, so each step
        // is confirmed before the next one runs.
        forgot.findViewById(R.id.btn_forgot_update).performClick();
        TestHost.idle();
        assertEquals("ann@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        forgot.findViewById(R.id.btn_forgot_send_link).performClick();
        TestHost.idle();
        // Sending the link must reveal the verify button; callers press it afterwards through
        // pressVerify.
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.btn_forgot_verify_link).getVisibility());
        return lock;
    }

    /**
     * Presses verify on whichever dialog was shown last, then idles so the result is handled
     * before any assertion.
     */
    private static void pressVerify() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_forgot_verify_link).performClick();
        TestHost.idle();
    }

    /**
     * Pulls started intents until one targets the given screen, discarding the ones skipped. It
     * returns null when the queue runs out, which lets a test assert that a screen never started.
     */
    private static Intent nextStarted(Class<? extends Activity> screen) {
        Intent next = TestHost.nextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(screen.getName())) {
            next = TestHost.nextStartedActivity();
        }
        return next;
    }

    @Test
    public void forgotPasswordVerifiedEmailLetsOwnerSetANewPassword() {
        // The same flow runs for both lock types. prefs is not reset between passes, and
        // forgotDialog signs in and sets the password flag again for each one.
        for (Class<? extends Activity> screen : Arrays.asList(PinActivity.class, PatternActivity.class)) {
            Activity lock = forgotDialog(screen);
            // The email is verified after the link went out, so verify clears the password flag,
            // opens PasswordChangeActivity and closes the lock screen.
            FirebaseAuth.getInstance().getCurrentUser().verifyEmail();
            pressVerify();

            assertFalse(prefs.getPassSet());
            assertEquals(PasswordChangeActivity.class.getName(), TestHost.nextStartedActivity().getComponent().getClassName());
            assertTrue(lock.isFinishing());
        }
    }

    @Test
    public void forgotPinUnverifiedEmailGoesBackToSignIn() {
        Activity pin = forgotDialog(PinActivity.class);
        // Verify is pressed with the email unverified: the password stays set, and AuthUiActivity
        // starts with the int extra under the trigger key equal to 46791.
        pressVerify();

        assertTrue(prefs.getPassSet());
        assertEquals(46791, nextStarted(AuthUiActivity.class).getIntExtra(pin.getString(R.string.put_extra_from_trigger), -1));
    }

    @Test
    public void anAddressVerifiedBeforeIsNoProofForANewLink() {
        // The address is verified before any lock screen sends a link. Pressing verify after a new
        // link is sent must keep the password set and must not start PasswordChangeActivity on
        // either screen.
        FirebaseUser user = FirebaseAuth.getInstance().signIn();
        user.updateEmail("ann@example.com");
        user.sendEmailVerification();
        user.verifyEmail();
        user.reload();
        prefs.setPassSet(true);
        for (Class<? extends Activity> screen : Arrays.asList(PatternActivity.class, PinActivity.class)) {
            Activity lock = Robolectric.buildActivity(screen, compare(screen, R.string.put_extra_from_main)).setup().get();
            // Each screen has its own forgot button, which opens the dialog by hand because this
            // start is from main, not sign-in.
            lock.findViewById(screen == PinActivity.class ? R.id.btn_pin_forgot : R.id.btn_pattern_forgot).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_forgot_send_link).performClick();
            TestHost.idle();
            pressVerify();

            assertTrue(prefs.getPassSet());
            assertNull(nextStarted(PasswordChangeActivity.class));
        }
    }

    @Test
    public void forgotPinWithNobodySignedInLeavesTheAlarmRinging() {
        prefs.setPinPass("1234");
        Activity pin = Robolectric.buildActivity(PinActivity.class,
                compare(PinActivity.class, R.string.put_extra_from_trigger)).setup().get();
        TestHost.idle();
        assertTrue(prefs.getAlarmRingingState());
        FirebaseAuth.getInstance().signOut();
        pin.findViewById(R.id.btn_pin_forgot).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.et_forgot_email)).setText("ann@example.com");
        forgot.findViewById(R.id.btn_forgot_update).performClick();

        assertNotNull(nextStarted(AuthUiActivity.class));
        assertTrue(prefs.getAlarmRingingState());
    }

    @Test
    public void leavingAnAlarmScreenAgainBringsItBackEachTime() throws InterruptedException {
        prefs.setPinPass("1234");
        prefs.setPatternPass("1235");
        for (Class<? extends Activity> screen : Arrays.asList(PinActivity.class, PatternActivity.class)) {
            // Each lock screen opened from a trigger is left twice; every time it must be started
            // again, carrying the trigger extra, so it comes back more than once.
            ActivityController<? extends Activity> lock = Robolectric.buildActivity(screen,
                    compare(screen, R.string.put_extra_from_trigger)).setup();
            for (int leave = 0; leave < 2; leave++) {
                lock.userLeaving();
                // Waits for the restart rather than reading the queue at once, which is why the
                // test declares InterruptedException.
                Intent back = TestHost.waitForStartedActivity();
                assertEquals(screen.getName(), back.getComponent().getClassName());
                assertTrue(back.getBooleanExtra(lock.get().getString(R.string.put_extra_from_trigger), false));
            }
        }
    }
}
