/*
 * Robolectric tests of the older screen set, which keeps its state in AppPrefs' SharedPreferences
 * under string keys. setUp turns the network off, opens those preferences and gives every media
 * player default media info so that tones can be prepared and played. returningOwner seeds the
 * keys HomePage checks, and typePin presses PasswordPin's keypad. Each test follows the user's
 * path: HomePage flags a mode, TimerDialog fires, and the background service is built from the
 * intent it started. A fake reading or power broadcast then opens the password screen, where the
 * right PIN or pattern stops the alarm.
 */
package com.obberio.antitheftalarm;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.Spinner;
import android.widget.TextView;

import com.obberio.antitheftalarm.background.BackgroundChargerService;
import com.obberio.antitheftalarm.background.BackgroundMovementService;
import com.obberio.antitheftalarm.util.AppPrefs;
import com.obberio.antitheftalarm.view.HomePage;
import com.obberio.antitheftalarm.view.PasswordChange;
import com.obberio.antitheftalarm.view.PasswordPattern;
import com.obberio.antitheftalarm.view.PasswordPin;
import com.obberio.antitheftalarm.view.Settings;
import com.obberio.antitheftalarm.view.TimerDialog;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older version's screens: HomePage, its countdown and movement mode, PasswordPin, Settings and
 * the charger notification.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderVersionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestHost.network(false);
        // These are the preferences the older screens write, so the assertions read their values
        // directly.
        prefs = AppPrefs.getPreferences(app);
        // Robolectric's players know no media until told: here each tone lasts a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** An owner who agreed to the licence before, whose preferences HomePage keeps. */
    private void returningOwner() {
        // commit writes synchronously, so the values are in place before the first activity reads
        // them.
        prefs.edit().putBoolean("reset", true).putBoolean("EulaAgreed", true).putBoolean("passSet", true)
                .putInt("activationDelay", 0).commit();
    }

    private static void typePin(Activity pin, String digits) {
        int[] keys = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6,
                R.id.btn_7, R.id.btn_8, R.id.btn_9};
        for (char digit : digits.toCharArray()) {
            // digit - '0' indexes the keys array, so '7' presses btn_7; digits must therefore hold
            // only 0 to 9.
            pin.findViewById(keys[digit - '0']).performClick();
        }
        // btn_done submits what was typed.
        pin.findViewById(R.id.btn_done).performClick();
    }

    @Test
    public void firstStartShowsEulaAndAgreeingKeepsIt() {
        Robolectric.buildActivity(HomePage.class).setup();
        Dialog eula = ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        // The licence dialog's text view must show the licence string.
        assertEquals(app.getString(R.string.eula_text), ((TextView) eula.findViewById(R.id.text)).getText().toString());

        eula.findViewById(R.id.agree).performClick();
        assertFalse(eula.isShowing());
        assertTrue(prefs.getBoolean("EulaAgreed", false));
        // A second start of HomePage must keep the agreed flag.
        Robolectric.buildActivity(HomePage.class).setup();
        assertTrue(prefs.getBoolean("EulaAgreed", false));
    }

    @Test
    public void motionModeArmsAfterCountdownAndMovementOpensPasswordScreen() throws Exception {
        returningOwner();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Activity home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.findViewById(R.id.btn_activate_motion_alarm).performClick();
        // The tap itself sets the mode flag, before the countdown runs.
        assertTrue(prefs.getBoolean("MovementModeActive", false));

        Intent countdown = TestHost.nextStartedActivity();
        assertEquals(TimerDialog.class.getName(), countdown.getComponent().getClassName());
        Activity timer = Robolectric.buildActivity(TimerDialog.class, countdown).setup().get();
        // TimerDialog's timer runs TimerDialogTask, which reads MovementModeActive and starts
        // BackgroundMovementService.
        TestHost.waitUntilFinishing(timer);
        Intent started = TestHost.nextStartedService();
        assertEquals(BackgroundMovementService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(BackgroundMovementService.class, started).create().startCommand(0, 1);
        // A resting reading is followed by one shifted by 3 on x, and the test expects that change
        // to trigger.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 9.6f, 0f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{3f, 9.6f, 0f}).build());
        Intent password = TestHost.nextStartedActivity();
        assertEquals(PasswordPattern.class.getName(), password.getComponent().getClassName());
        assertTrue(password.getBooleanExtra("fromTrigger", false));
        // Triggering clears the mode flag, so the mode is no longer armed.
        assertFalse(prefs.getBoolean("MovementModeActive", true));
    }

    @Test
    public void chargerModeUnplugAsksForTheOlderPinWhichStopsTheAlarm() throws Exception {
        returningOwner();
        // With a PIN rather than a pattern, the trigger opens PasswordPin. With delayValue 5000,
        // the tone is expected only after the 5000 ms idle below.
        prefs.edit().putString("user_pin", "4826").putBoolean("isPattern", false).putInt("delayValue", 5000).commit();
        Activity home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.findViewById(R.id.btn_activate_charger_alarm).performClick();
        Activity timer = Robolectric.buildActivity(TimerDialog.class, TestHost.nextStartedActivity()).setup().get();
        TestHost.waitUntilFinishing(timer);
        Intent started = TestHost.nextStartedService();
        assertEquals(BackgroundChargerService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(BackgroundChargerService.class, started).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        TestHost.idle();
        Intent password = TestHost.nextStartedActivity();
        assertEquals(PasswordPin.class.getName(), password.getComponent().getClassName());
        assertTrue(password.getBooleanExtra("fromTrigger", false));
        assertFalse(prefs.getBoolean("ChargerModeActive", true));

        Activity pin = Robolectric.buildActivity(PasswordPin.class, password).setup().get();
        // Only after 5000 ms of idle time is the alarm tone expected to be playing.
        TestHost.idleFor(5000);
        assertTrue(((GlobalVar) app).isPlaying());
        typePin(pin, "4826");
        assertFalse(prefs.getBoolean("alarmRinging", true));
        // The right PIN clears alarmRinging and returns to HomePage.
        assertEquals(HomePage.class.getName(), TestHost.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pinIsSetThenComparedWrongAndRight() {
        returningOwner();
        Activity change = Robolectric.buildActivity(PasswordChange.class).setup().get();
        // The PIN row opens PasswordPin for the first entry, and that screen opens a second
        // PasswordPin for the repeat.
        change.findViewById(R.id.ll_pin).performClick();
        Activity pin = Robolectric.buildActivity(PasswordPin.class, TestHost.nextStartedActivity()).setup().get();
        typePin(pin, "2580");
        Activity retype = Robolectric.buildActivity(PasswordPin.class, TestHost.nextStartedActivity()).setup().get();
        typePin(retype, "2580");
        // Matching entries store the PIN and clear isPattern, and the repeat screen then finishes.
        assertEquals("2580", prefs.getString("user_pin", null));
        assertFalse(prefs.getBoolean("isPattern", true));
        assertTrue(retype.isFinishing());

        // An unlock from the home page compares the typed PIN with the stored one.
        Intent unlock = new Intent(app, PasswordPin.class).putExtra("fromHomePage", true);
        Activity compare = Robolectric.buildActivity(PasswordPin.class, unlock).setup().get();
        typePin(compare, "1111");
        TestHost.idle();
        // A wrong PIN changes the title to the incorrect-password string and sets off the alarm
        // with both sound and vibration.
        assertEquals(app.getString(R.string.str_password_incorrect),
                ((TextView) compare.findViewById(R.id.txt_passpin_title)).getText().toString());
        assertTrue(prefs.getBoolean("alarmRinging", false));
        GlobalVar globalVar = (GlobalVar) app;
        assertTrue(globalVar.isPlaying());
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());

        // 500 ms pass before the right PIN is typed.
        TestHost.idleFor(500);
        typePin(compare, "2580");
        assertFalse(prefs.getBoolean("alarmRinging", true));
        // State END means the player was released, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(globalVar.getPlayer()).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(HomePage.class.getName(), TestHost.nextStartedActivity().getComponent().getClassName());
        assertTrue(compare.isFinishing());
    }

    @Test
    public void settingsStoreTheirChoicesAndHomePageShowsTheTheme() {
        returningOwner();
        // spinner1 picks the tone, spinner4 the alarm delay and Spinner01 the activation delay.
        // Each choice also stores a derived value: index 3 gives delayValue 15000 and index 1
        // gives activationDelay 10000.
        Activity settings = Robolectric.buildActivity(Settings.class).setup().get();
        ((Spinner) settings.findViewById(R.id.spinner1)).setSelection(2);
        ((Spinner) settings.findViewById(R.id.spinner4)).setSelection(3);
        ((Spinner) settings.findViewById(R.id.Spinner01)).setSelection(1);
        // Lets the spinners' selection callbacks run before the preferences are read.
        TestHost.idle();
        assertEquals(2, prefs.getInt("sound", 0));
        assertEquals(R.raw.fire_engine, prefs.getInt("Tvalue", 0));
        assertEquals(3, prefs.getInt("delay", 0));
        assertEquals(15000, prefs.getInt("delayValue", 0));
        assertEquals(1, prefs.getInt("actdelayVal", 0));
        assertEquals(10000, prefs.getInt("activationDelay", 0));

        settings.findViewById(R.id.cbox_settings_page_phone_vibrate).performClick();
        // One click leaves vibration stored as false.
        assertFalse(prefs.getBoolean("vibration", true));

        settings.findViewById(R.id.change).performClick();
        // In the theme dialog, the greenie choice sets GREENIE and clears BLUIE.
        ShadowDialog.getLatestDialog().findViewById(R.id.greenie).performClick();
        assertTrue(prefs.getBoolean("GREENIE", false));
        assertFalse(prefs.getBoolean("BLUIE", true));

        Activity home = Robolectric.buildActivity(HomePage.class).setup().get();
        // HomePage reads the theme flag when it is created and uses the matching background
        // drawable.
        assertEquals(R.drawable.background_style,
                shadowOf(home.findViewById(R.id.homepagelayout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void chosenToneLoopsAndUntickedVibrationStaysOff() {
        returningOwner();
        prefs.edit().putString("user_pin", "2580").commit();
        Activity settings = Robolectric.buildActivity(Settings.class).setup().get();
        ((Spinner) settings.findViewById(R.id.spinner1)).setSelection(5);
        settings.findViewById(R.id.cbox_settings_page_phone_vibrate).performClick();
        TestHost.idle();

        Intent unlock = new Intent(app, PasswordPin.class).putExtra("fromHomePage", true);
        // A wrong PIN starts the alarm with the chosen tone.
        typePin(Robolectric.buildActivity(PasswordPin.class, unlock).setup().get(), "1111");
        TestHost.idle();
        MediaPlayer player = ((GlobalVar) app).getPlayer();
        assertEquals(R.raw.bomb_siren, shadowOf(player).getSourceResId());
        // The tone must loop and keep playing, while vibration, turned off above, stays off.
        assertTrue(player.isLooping());
        assertTrue(player.isPlaying());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void chargerConnectedPostsNotification() {
        // Connecting a charger must post notification 0 with two actions and set ChargerConnected.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        TestHost.idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.str_charger), shadowOf(notification).getContentText().toString());
        assertEquals(2, notification.actions.length);
        assertTrue(prefs.getBoolean("ChargerConnected", false));
    }

    @Test
    public void patternIsSetThenUnlocksTheTriggeredAlarm() {
        returningOwner();
        Activity change = Robolectric.buildActivity(PasswordChange.class).setup().get();
        change.findViewById(R.id.ll_pattern).performClick();
        ShadowActivity.IntentForResult create = shadowOf(change).getNextStartedActivityForResult();
        // The pattern-creation screen is built from the intent PasswordChange requested and drawn
        // on with PasswordTest's helper.
        Activity createScreen = Robolectric.buildActivity(LockPatternActivity.class, create.intent).setup().get();
        PasswordTest.drawPattern(createScreen.findViewById(android.R.id.content), "1478");
        // Feeding the result intent back lets PasswordChange save the pattern, set isPattern and
        // finish.
        shadowOf(change).receiveResult(create.intent, shadowOf(createScreen).getResultCode(), shadowOf(createScreen).getResultIntent());
        assertTrue(prefs.getBoolean("isPattern", false));
        assertTrue(change.isFinishing());

        Intent trigger = new Intent(app, PasswordPattern.class).putExtra("fromTrigger", true);
        // Opening PasswordPattern from a trigger sets the alarm ringing and requests a compare
        // screen.
        Activity unlock = Robolectric.buildActivity(PasswordPattern.class, trigger).setup().get();
        TestHost.idle();
        assertTrue(prefs.getBoolean("alarmRinging", false));
        ShadowActivity.IntentForResult compare = shadowOf(unlock).getNextStartedActivityForResult();
        Activity compareScreen = Robolectric.buildActivity(LockPatternActivity.class, compare.intent).setup().get();
        PasswordTest.drawPattern(compareScreen.findViewById(android.R.id.content), "1478");
        // Only the result code is handed back here, and with a matching pattern that code alone is
        // enough to stop the alarm.
        shadowOf(unlock).receiveResult(compare.intent, shadowOf(compareScreen).getResultCode(), null);

        assertFalse(prefs.getBoolean("alarmRinging", true));
        assertTrue(unlock.isFinishing());
    }
}
