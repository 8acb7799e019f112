/*
 * Tests the SIM change alert under Robolectric: SimActivity saving the owner's details and the
 * current SIM serial, the boot broadcasts that compare the stored serial with the current one, and
 * SendEmailActivity's failure path. setUp grants the location, account, phone-state and SMS
 * permissions and gives the shadow TelephonyManager a ready SIM with a fixed serial. Each boot
 * test therefore picks a changed or unchanged SIM only by the serial it stores in prefs. Sent
 * texts are read from the shadow SmsManager, whose last multipart record is cleared before every
 * test.
 */
package com.obberio.antitheftalarm;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.obberio.antitheftalarm.activities.PatternActivity;
import com.obberio.antitheftalarm.activities.PinActivity;
import com.obberio.antitheftalarm.activities.SendEmailActivity;
import com.obberio.antitheftalarm.activities.SimActivity;
import com.obberio.antitheftalarm.alarm.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SIM change alert: SimActivity's saved details, the check at boot, and the boot receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class SimTest {

    /**
     * Receives the boot broadcasts and provides the permissions and the telephony service the
     * shadows are set up on.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppPreferences prefs;
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        prefs = TestHost.owner();
        // Cleared so that a null last multipart message means nothing was sent during this test.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The serial SimActivity saves and the boot check compares with the stored one.
        shadowOf(telephony).setSimSerialNumber("89014103211118510720");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    /**
     * Replaces the text of the EditText with the given id.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void savesDetailsAndSimSerial() {
        Activity sim = Robolectric.buildActivity(SimActivity.class).setup().get();
        type(sim, R.id.et_sim_owner, "Ann Owner");
        type(sim, R.id.et_sim_contact_1, "5550001");
        type(sim, R.id.et_sim_email_1, "ann@example.com");
        // Saving stores the name, the first contact, the first email and the current SIM serial,
        // then closes the screen.
        sim.findViewById(R.id.btn_sim_save).performClick();

        assertEquals("Ann Owner", prefs.getUserName());
        assertEquals("5550001", prefs.getPhoneNo1());
        assertEquals("ann@example.com", prefs.getEmail1());
        assertEquals("89014103211118510720", prefs.getSimDetails());
        assertTrue(sim.isFinishing());
    }

    @Test
    public void invalidEmailIsNotSaved() {
        Activity sim = Robolectric.buildActivity(SimActivity.class).setup().get();
        type(sim, R.id.et_sim_email_1, "not an address");
        // An address that fails validation shows the error on its field, and no SIM serial is
        // stored.
        sim.findViewById(R.id.btn_sim_save).performClick();

        assertEquals(sim.getString(R.string.sim_email_error), ((EditText) sim.findViewById(R.id.et_sim_email_1)).getError());
        assertEquals("", prefs.getSimDetails());
    }

    @Test
    public void moreContactsOnlyForPremium() {
        // A free user sees no second contact row and no add-email row. With the billing flag set,
        // a newly built activity shows the extra rows.
        Activity free = Robolectric.buildActivity(SimActivity.class).setup().get();
        assertEquals(View.GONE, free.findViewById(R.id.rl_sim_contact_2).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.ll_sim_add_email).getVisibility());

        prefs.setAtaInAppBilling(true);
        Activity premium = Robolectric.buildActivity(SimActivity.class).setup().get();
        assertEquals(View.VISIBLE, premium.findViewById(R.id.rl_sim_contact_3).getVisibility());
        assertEquals(View.VISIBLE, premium.findViewById(R.id.ll_sim_add_email).getVisibility());
    }

    @Test
    public void testButtonTextsSavedNumber() {
        prefs.setPhoneNo1("5550001");
        Activity sim = Robolectric.buildActivity(SimActivity.class).setup().get();
        // The test button texts the first saved number and records that a test has been done.
        sim.findViewById(R.id.btn_sim_test).performClick();

        assertEquals("5550001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(prefs.getTestDoneBefore());
    }

    @Test
    public void changedSimAtBootTextsAndMailsTheOwner() {
        // The stored serial differs from the one the telephony shadow reports, so boot counts as a
        // SIM change.
        prefs.setSimDetails("89014103211118510000");
        prefs.setUserName("Ann Owner");
        prefs.setPhoneNo1("5550001");
        prefs.setEmail1("ann@example.com");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // No location fix comes, so the last known one is taken after 20 seconds
        TestHost.idleFor(20_000);

        // The alert goes out as a multipart text to the first number, which relies on
        // ShadowSmsDivider to split it.
        assertEquals("5550001", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        // The sent-report receiver asks for the PIN, and the mail goes out
        Intent compare = TestHost.nextStartedActivity();
        assertEquals(PinActivity.class.getName(), compare.getComponent().getClassName());
        assertTrue(compare.getBooleanExtra(app.getString(R.string.put_extra_from_trigger), false));
        Intent mail = TestHost.nextStartedActivity();
        assertEquals(SendEmailActivity.class.getName(), mail.getComponent().getClassName());
        // The mail intent lists the stored address first, and its message includes the owner's
        // name.
        assertTrue(mail.getStringExtra("EMAIL_IDS").startsWith("ann@example.com"));
        assertTrue(mail.getStringExtra("MESSAGE_DETAIL").contains("Ann Owner"));
    }

    @Test
    public void sameSimAtBootSendsNothing() {
        // The stored serial matches the reported one, so no text is sent and no activity is
        // started.
        prefs.setSimDetails("89014103211118510720");
        prefs.setPhoneNo1("5550001");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestHost.idle();

        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        assertNull(TestHost.nextStartedActivity());
    }

    @Test
    public void bootClearsRingingAlarmAndAsksForPin() {
        // Boot clears a ringing alarm and the active motion mode. With the pattern state unset, it
        // opens PinActivity with the trigger extra.
        prefs.setAlarmRingingState(true);
        prefs.setMotionModeActive(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestHost.idle();

        assertEquals(false, prefs.getAlarmRingingState());
        assertEquals(false, prefs.getMotionModeActive());
        Intent compare = TestHost.nextStartedActivity();
        assertEquals(PinActivity.class.getName(), compare.getComponent().getClassName());
        assertTrue(compare.getBooleanExtra(app.getString(R.string.put_extra_from_trigger), false));
    }

    @Test
    public void lockedBootClearsRingingAlarmAndAsksForPattern() {
        // The locked-boot broadcast does the same. With the pattern state set, it opens
        // PatternActivity with the compare-pattern action.
        prefs.setAlarmRingingState(true);
        prefs.setChargerModeActive(true);
        prefs.setPatternState(true);
        app.sendBroadcast(new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        TestHost.idle();

        assertEquals(false, prefs.getAlarmRingingState());
        assertEquals(false, prefs.getChargerModeActive());
        Intent compare = TestHost.nextStartedActivity();
        assertNotNull(compare);
        assertEquals(PatternActivity.class.getName(), compare.getComponent().getClassName());
        assertEquals("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN", compare.getAction());
    }

    @Test
    public void unsentMailTellsTheOwner() throws Exception {
        // A Google account with a cached auth token is registered, so the activity has an account
        // and token to send with.
        Account account = new Account("ann@gmail.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "oauth2:https://mail.google.com/", "token");
        Intent mail = new Intent(app, SendEmailActivity.class)
                .putExtra("EMAIL_IDS", "ann@example.com").putExtra("MESSAGE_DETAIL", "SIM changed");
        Robolectric.buildActivity(SendEmailActivity.class, mail).setup();
        // The mail task fails on its worker thread, and its toast comes on the main thread
        for (int i = 0; i < 250 && ShadowToast.shownToastCount() == 0; i++) {
            // Polls up to 250 times at 20 ms, about 5 seconds. Sleeping lets the worker thread
            // run, and idling lets the posted toast show. The loop stops as soon as one toast has
            // appeared.
            Thread.sleep(20);
            TestHost.idle();
        }

        assertEquals(app.getString(R.string.invalid_email_address), ShadowToast.getTextOfLatestToast());
    }
}
