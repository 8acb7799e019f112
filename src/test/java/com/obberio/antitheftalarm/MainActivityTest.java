/*
 * Robolectric tests that drive MainActivity and the newer services end to end. setUp stores an
 * owner with a PIN and a zero activation delay. armMode taps a mode row, runs the TimerDialog it
 * starts until that dialog finishes and feeds back its result, so each service is built from the
 * intent MainActivity really sends. Sensor and broadcast tests then push fake readings or power
 * events through the shadows and expect the PIN compare screen with the from-trigger extra. Other
 * tests cover the widget and notification intents, phone calls, sign-in, and the licence and
 * premium dialogs.
 */
package com.obberio.antitheftalarm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obberio.antitheftalarm.activities.AuthUiActivity;
import com.obberio.antitheftalarm.activities.MainActivity;
import com.obberio.antitheftalarm.activities.PasswordChangeActivity;
import com.obberio.antitheftalarm.activities.PinActivity;
import com.obberio.antitheftalarm.alarm.AppPreferences;
import com.obberio.antitheftalarm.monitor.AlarmController;
import com.obberio.antitheftalarm.services.ChargerService;
import com.obberio.antitheftalarm.services.MotionService;
import com.obberio.antitheftalarm.services.ProximityService;
import com.obberio.antitheftalarm.view.TimerDialog;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity arming each mode after the countdown, each mode's trigger, the widget, the charger
 * notification, and calls pausing the modes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * All broadcasts and system services in these tests come from this one Application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppPreferences prefs;

    @Before
    public void setUp() {
        // TestHost.owner returns the AppPreferences that each test then edits and asserts on.
        prefs = TestHost.owner();
        prefs.setPassSet(true);
        prefs.setPinPass("1234");
        // A zero delay reaches the countdown as its activation_delayval extra, which armMode
        // checks.
        prefs.setModeDelayValue(0);
    }

    /** Taps the mode row, lets the countdown end, and hands its result back as the system would. */
    private Intent armMode(Activity main, int row, Class<?> service) throws InterruptedException {
        main.findViewById(row).performClick();
        ShadowActivity.IntentForResult countdown = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TimerDialog.class.getName(), countdown.intent.getComponent().getClassName());
        // Using -1 as the default makes a missing extra fail instead of passing as 0.
        assertEquals(0, countdown.intent.getIntExtra("activation_delayval", -1));
        // Nothing may start before the countdown ends, because only the countdown's result arms a
        // mode.
        assertNull(TestHost.nextStartedService());
        // Consumes the countdown's entry from TestHost's started-activity queue, so later checks
        // see only what comes after it.
        TestHost.nextStartedActivity();

        Activity timer = Robolectric.buildActivity(TimerDialog.class, countdown.intent).setup().get();
        // Waits until the countdown's timer has fired and TimerDialog is finishing with its result
        // code set.
        TestHost.waitUntilFinishing(timer);
        // receiveResult hands the timer's code to MainActivity's onActivityResult, which is where
        // the mode's service is started.
        shadowOf(main).receiveResult(countdown.intent, shadowOf(timer).getResultCode(), null);

        // The caller builds the service from this intent, so the service gets exactly the extras
        // MainActivity sent.
        Intent started = TestHost.nextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        return started;
    }

    private static void assertCompareScreenFromTrigger(Intent intent) {
        assertEquals(PinActivity.class.getName(), intent.getComponent().getClassName());
        // The trigger path is recognised by the COMPARE_PIN action plus the from-trigger extra.
        // The main-screen path in tapOnArmedModeOpensCompareScreenFromMain checks only the
        // from-main extra.
        assertEquals("com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN", intent.getAction());
        assertTrue(intent.getBooleanExtra(RuntimeEnvironment.getApplication().getString(R.string.put_extra_from_trigger), false));
    }

    @Test
    public void chargerModeArmsAfterCountdownAndUnplugOpensCompareScreen() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = armMode(main, R.id.ll_main_charger, ChargerService.class);
        // Start flags 0 and start id 1 stand for an ordinary first start.
        ServiceController<ChargerService> service = Robolectric.buildService(ChargerService.class, started).create().startCommand(0, 1);
        // Runs the posted main-looper work so the service's registrations and the row's new look
        // are in place.
        TestHost.idle();
        assertTrue(prefs.getChargerModeActive());
        // An armed mode shows the back face of its row and hides the front.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_back_charger).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_main_front_charger).getVisibility());

        // The unplug broadcast must reach the receiver the service registered and open the compare
        // screen.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        TestHost.idle();
        assertCompareScreenFromTrigger(TestHost.nextStartedActivity());
    }

    @Test
    public void chargerModeStartedAgainAfterItsTaskWasRemovedStillWatchesTheCharger() {
        ServiceController<ChargerService> service = Robolectric.buildService(ChargerService.class).create().startCommand(0, 1);
        // Removing the task counts as a trigger and opens the compare screen at once.
        service.get().onTaskRemoved(null);
        assertCompareScreenFromTrigger(TestHost.nextStartedActivity());

        // A second start command, with start id 2, must still leave the charger receiver working,
        // as the unplug below checks.
        service.startCommand(0, 2);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        TestHost.idle();
        assertCompareScreenFromTrigger(TestHost.nextStartedActivity());
    }

    @Test
    public void stoppingOneModeKeepsTheOtherModeAwake() {
        // Each mode has its own wake lock in AlarmController, so stopping motion mode must not
        // release the charger's.
        AlarmController.startChargerService(app);
        AlarmController.startMotionService(app);
        AlarmController.stopMotionService(app);

        // The charger lock is read straight from AlarmController's static chargerWakeLock field.
        PowerManager.WakeLock chargerLock = ReflectionHelpers.getStaticField(AlarmController.class, "chargerWakeLock");
        assertTrue(chargerLock.isHeld());
        AlarmController.stopChargerService(app);
        assertFalse(chargerLock.isHeld());
    }

    @Test
    public void motionModeTriggersOnReadingOutsideBand() throws Exception {
        // At this sensitivity the test expects the first two readings below to pass quietly and
        // the third to trigger, so changing either the sensitivity or the values changes which
        // reading triggers.
        prefs.setMotionSensitivityValue(2);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The SensorManager shadow has no accelerometer to hand out unless one is added.
        shadowOf(sensors).addSensor(accelerometer);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = armMode(main, R.id.ll_main_motion, MotionService.class);
        MotionService service = Robolectric.buildService(MotionService.class, started).create().startCommand(0, 1).get();

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{3.7f, 0f, 9.8f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{5.9f, -2f, 0f}).build());
        assertNull(TestHost.nextStartedActivity());
        // The service stays registered until it triggers, then unregisters, as the last assertion
        // shows.
        assertTrue(shadowOf(sensors).hasListener(service));

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{6f, 0f, 9.8f}).build());
        assertCompareScreenFromTrigger(TestHost.nextStartedActivity());
        assertFalse(shadowOf(sensors).hasListener(service));
    }

    @Test
    public void proximityModeTriggersWhenFarFollowsNear() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // A reading of 5 equals the maximum range and 0 is below it. The test expects only a 5
        // that follows a 0 to trigger, so the first reading of 5 alone does nothing.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = armMode(main, R.id.ll_main_proximity, ProximityService.class);
        Robolectric.buildService(ProximityService.class, started).create().startCommand(0, 1);

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5f}).build());
        assertNull(TestHost.nextStartedActivity());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        assertNull(TestHost.nextStartedActivity());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5f}).build());
        assertCompareScreenFromTrigger(TestHost.nextStartedActivity());
    }

    @Test
    public void tapOnArmedModeOpensCompareScreenFromMain() {
        // With the mode flag already set, tapping the row asks for the PIN instead of arming the
        // mode again.
        prefs.setMotionModeActive(true);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_main_motion).performClick();

        Intent compare = TestHost.nextStartedActivity();
        assertEquals(PinActivity.class.getName(), compare.getComponent().getClassName());
        assertTrue(compare.getBooleanExtra(main.getString(R.string.put_extra_from_main), false));
    }

    @Test
    public void withoutPasswordTapOpensPasswordChange() {
        // Without a password, both a mode row and the SIM row lead to PasswordChange; only the SIM
        // row adds its own extra.
        prefs.setPassSet(false);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_main_charger).performClick();
        assertEquals(PasswordChangeActivity.class.getName(), TestHost.nextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.ll_main_sim).performClick();
        Intent change = TestHost.nextStartedActivity();
        assertEquals(PasswordChangeActivity.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getBooleanExtra(main.getString(R.string.put_extra_from_home_to_sim_pass_not_set), false));
    }

    @Test
    public void widgetArmsItsMode() throws Exception {
        // A widget intent with ACTION_VIEW and a ProximityWidgetId extra makes MainActivity start
        // the countdown by itself.
        Intent widget = new Intent(app, MainActivity.class).setAction(Intent.ACTION_VIEW)
                .putExtra("ProximityWidgetId", 652826949);
        Activity main = Robolectric.buildActivity(MainActivity.class, widget).setup().get();

        ShadowActivity.IntentForResult countdown = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TimerDialog.class.getName(), countdown.intent.getComponent().getClassName());
        // RESULT_OK is handed back directly instead of running TimerDialog.
        shadowOf(main).receiveResult(countdown.intent, Activity.RESULT_OK, null);
        assertEquals(ProximityService.class.getName(), TestHost.nextStartedService().getComponent().getClassName());
    }

    @Test
    public void chargerNotificationArmsChargerMode() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        TestHost.idle();
        // The extra 1500 ms of idle time must pass before the notification is looked up.
        TestHost.idleFor(1500);
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification notification = shadowOf(notifications).getNotification(758432784);
        // The notification's content PendingIntent wraps the intent that opens MainActivity, and
        // getSavedIntent recovers it.
        Intent agree = shadowOf(notification.contentIntent).getSavedIntent();

        Activity main = Robolectric.buildActivity(MainActivity.class, agree).setup().get();
        ShadowActivity.IntentForResult countdown = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(countdown.intent, Activity.RESULT_OK, null);
        assertEquals(ChargerService.class.getName(), TestHost.nextStartedService().getComponent().getClassName());
    }

    @Test
    public void callPausesArmedModesAndItsEndRearmsThem() {
        // With two modes armed, a ringing call must clear both flags, stop the charger service and
        // leave getActivatedMode reading 5.
        prefs.setChargerModeActive(true);
        prefs.setProximityModeActive(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        TestHost.idle();
        assertFalse(prefs.getChargerModeActive());
        assertFalse(prefs.getProximityModeActive());
        assertEquals(5, prefs.getActivatedMode());
        assertEquals(ChargerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        TestHost.idle();
        // When the call ends, both services start again, charger first, and nothing else starts.
        assertEquals(ChargerService.class.getName(), TestHost.nextStartedService().getComponent().getClassName());
        assertEquals(ProximityService.class.getName(), TestHost.nextStartedService().getComponent().getClassName());
        assertNull(TestHost.nextStartedService());
    }

    @Test
    public void callWhileRingingStopsAlarmAndItsEndAsksForPassword() {
        // An alarm that is already ringing when the call comes in.
        prefs.setAlarmRingingState(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        TestHost.idle();
        // The ringing call silences the alarm, and the end of the call then opens the compare
        // screen as from a trigger.
        assertFalse(prefs.getAlarmRingingState());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        TestHost.idle();
        assertCompareScreenFromTrigger(TestHost.nextStartedActivity());
    }

    @Test
    public void nobodySignedInGoesToSignIn() {
        // With nobody signed in, MainActivity sends the user to AuthUiActivity with its from-main
        // request code and finishes.
        FirebaseAuth.getInstance().signOut();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent auth = TestHost.nextStartedActivity();
        assertEquals(AuthUiActivity.class.getName(), auth.getComponent().getClassName());
        // The -1 default makes a missing extra fail the check.
        assertEquals(41689, auth.getIntExtra(main.getString(R.string.put_extra_from_main), -1));
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstStartAsksForTheLicence() {
        // A licence not yet agreed to shows a MaterialDialog; agreeing stores the state and keeps
        // MainActivity open.
        prefs.setEulaState(false);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MaterialDialog eula = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());

        eula.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(prefs.getEulaState());
        assertFalse(main.isFinishing());
    }

    @Test
    public void stoppedAlarmsReachingTheLimitOfferPremium() {
        // A count of 3 shows the premium dialog on start, and showing it resets the count to 0.
        prefs.setProDialogCount(3);
        Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, prefs.getProDialogCount());
    }
}
