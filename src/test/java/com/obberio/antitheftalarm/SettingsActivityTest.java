/*
 * Exercises SettingsActivity under Robolectric. Each option row or checkbox is driven through its
 * view, and the result is read back from AppPreferences, the row's label, a toast or the last
 * dialog shown. List options go through choose, which lays out the MaterialDialog's RecyclerView
 * by hand so that a row can be tapped. The ad and billing tests turn the network on through
 * TestHost and idle the looper, so the banner and purchase work has finished before the
 * assertions.
 */
package com.obberio.antitheftalarm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.ads.AdView;
import com.obberio.antitheftalarm.activities.PatternActivity;
import com.obberio.antitheftalarm.activities.SettingsActivity;
import com.obberio.antitheftalarm.alarm.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SettingsActivity: its options, the FAQ dialog, the ad banner and the premium upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Preferences the activity stores its choices in; tests seed them before building the activity
     * and read them after each action.
     */
    private AppPreferences prefs;

    @Before
    public void setUp() {
        prefs = TestHost.owner();
    }

    /**
     * Opens a list option's dialog and taps the row at index. The dialog's RecyclerView has no
     * size until it is measured and laid out, and findViewHolderForAdapterPosition returns null
     * for rows that were never bound. So the list first gets a fixed 1000 by 4000 pixel box, which
     * is enough to bind the indexes used here.
     */
    private static void choose(Activity settings, int row, int index) {
        settings.findViewById(row).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        // Dismissed after the tap so the dialog does not stay open beneath the next one.
        dialog.dismiss();
    }

    /**
     * Reads a TextView's label as a String so it can be compared with a string resource.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithStoredChoicesBound() {
        // Only the alarm delay index and vibration are seeded. Index 3 must show as seconds_3, and
        // the untouched rows show seconds_5, the beep tone and a checked charger notice.
        prefs.setAlarmDelayIndex(3);
        prefs.setVibrationState(false);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertEquals(settings.getString(R.string.seconds_3), text(settings, R.id.tv_settings_alarm_grace));
        assertEquals(settings.getString(R.string.seconds_5), text(settings, R.id.tv_settings_mode_grace));
        assertEquals(settings.getString(R.string.tone_beep), text(settings, R.id.tv_settings_alarm_tone));
        assertFalse(((CheckBox) settings.findViewById(R.id.cbox_settings_phone_vibrate)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.cbox_settings_notify_charger)).isChecked());
    }

    @Test
    public void eachListOptionStoresItsValue() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // Row 3 of the alarm delay list stores 3000 ms together with index 3 and relabels the row.
        choose(settings, R.id.ll_settings_alarm_grace, 3);
        assertEquals(3000, prefs.getAlarmDelayValue());
        assertEquals(3, prefs.getAlarmDelayIndex());
        assertEquals(settings.getString(R.string.seconds_3), text(settings, R.id.tv_settings_alarm_grace));

        // Mode delay row 1 stores the value 10 with index 1.
        choose(settings, R.id.ll_settings_mode_grace, 1);
        assertEquals(10, prefs.getModeDelayValue());
        assertEquals(1, prefs.getModeDelayIndex());

        // Tone row 4 maps to R.raw.bomb_siren and stores 4 as its sound value.
        choose(settings, R.id.ll_settings_alarm_tone, 4);
        assertEquals(R.raw.bomb_siren, prefs.getToneResource());
        assertEquals(4, prefs.getAlarmSoundValue());
        assertEquals(settings.getString(R.string.tone_bomb_siren), text(settings, R.id.tv_settings_alarm_tone));

        // Sensitivity row 2 stores the value 3 but the index 2, so the stored value and the list
        // position need not match.
        choose(settings, R.id.ll_settings_sensitivity, 2);
        assertEquals(3, prefs.getMotionSensitivityValue());
        assertEquals(2, prefs.getMotionValue());
    }

    @Test
    public void tonePreviewsReleaseTheirPlayers() {
        // Every data source gets empty media info, so ShadowMediaPlayer can prepare tone previews
        // without any real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        choose(controller.get(), R.id.ll_settings_alarm_tone, 4);
        // Read from the private mediaPlayer field, because each new tone choice replaces the
        // player held there.
        MediaPlayer first = ReflectionHelpers.getField(controller.get(), "mediaPlayer");
        choose(controller.get(), R.id.ll_settings_alarm_tone, 5);
        MediaPlayer second = ReflectionHelpers.getField(controller.get(), "mediaPlayer");

        // Choosing a second tone must have released the first player, END being the released
        // state, and destroying the activity releases the second.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void checkBoxesStoreTheirValues() {
        // The flash feature and CAMERA permission are both granted so the flash box may turn on.
        // The other two boxes start checked, so a click turns them off.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.cbox_settings_phone_vibrate).performClick();
        assertFalse(prefs.getVibrationState());
        settings.findViewById(R.id.cbox_settings_notify_charger).performClick();
        assertFalse(prefs.getChargerNotify());
        settings.findViewById(R.id.cbox_settings_flashing_screen).performClick();
        assertTrue(prefs.getFlashScreenState());
    }

    @Test
    public void flashWithoutHardwareIsRefused() {
        // With no flash feature declared, the click is undone: the box stays unchecked, nothing is
        // stored and a no-hardware toast shows.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox flash = settings.findViewById(R.id.cbox_settings_flashing_screen);
        flash.performClick();

        assertFalse(flash.isChecked());
        assertFalse(prefs.getFlashScreenState());
        assertEquals(settings.getString(R.string.settings_no_hardware_flash), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoChargerNeedsPremium() {
        // No TestHost.network(true) call here, so the premium check cannot run: the auto-charger
        // box is not stored and the no-internet toast shows.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.cbox_settings_auto_charger).performClick();

        assertFalse(prefs.getAutoCharger());
        assertEquals(settings.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordAsksForThePatternFirst() {
        // With a password set and the pattern state on, the change-password row must start
        // PatternActivity with the from-settings extra.
        prefs.setPassSet(true);
        prefs.setPatternState(true);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.ll_settings_change_password).performClick();

        Intent compare = TestHost.nextStartedActivity();
        assertEquals(PatternActivity.class.getName(), compare.getComponent().getClassName());
        assertTrue(compare.getBooleanExtra(settings.getString(R.string.put_extra_from_settings), false));
    }

    @Test
    public void declinedChargerNotificationTurnsNotifyOff() {
        // The NotificationDisagree extra carries the int 517624753. With it, the activity turns
        // the charger notice off in prefs and in its checkbox.
        Intent disagree = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("NotificationDisagree", 517624753);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, disagree).setup().get();

        assertFalse(prefs.getChargerNotify());
        assertFalse(((CheckBox) settings.findViewById(R.id.cbox_settings_notify_charger)).isChecked());
    }

    @Test
    public void faqShowsDialog() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The FAQ row opens a MaterialDialog titled with the faq_help string.
        settings.findViewById(R.id.ll_settings_faq).performClick();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.faq_help), dialog.getTitleView().getText().toString());
    }

    @Test
    public void bannerAndBorderHideWhenNoAdLoads() {
        // With the network on, an AdView is placed in the banner container, but no ad loads, so
        // the banner and its border end up GONE.
        TestHost.network(true);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestHost.idle();

        ViewGroup banner = settings.findViewById(R.id.rl_settings_smart_banner);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.view_settings_ad_border).getVisibility());
    }

    @Test
    public void purchaseLeavesTheAppUnpaid() {
        // Tapping the purchase banner shows no toast and leaves the app unpaid, and the banner
        // stays visible.
        TestHost.network(true);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestHost.idle();
        settings.findViewById(R.id.ll_settings_purchase_banner).performClick();
        TestHost.idle();

        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(prefs.getAtaInAppBilling());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_settings_purchase_banner).getVisibility());
    }

    @Test
    public void ownedUpgradeUnlocksPremiumOnResume() {
        // The upgrade id is marked owned before the activity starts. After the idle, prefs records
        // the app as paid and both banners are hidden. The auto-charger box shows its stored true,
        // while the charger notice box is unchecked.
        InAppBillingService.markOwned("com.obberio.antitheftalarm.gopro");
        prefs.setAutoCharger(true);
        TestHost.network(true);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        TestHost.idle();

        Activity settings = controller.get();
        assertTrue(prefs.getAtaInAppBilling());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_settings_purchase_banner).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.rl_settings_smart_banner).getVisibility());
        assertTrue(((CheckBox) settings.findViewById(R.id.cbox_settings_auto_charger)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.cbox_settings_notify_charger)).isChecked());
        assertTrue(prefs.getAutoCharger());
    }
}
