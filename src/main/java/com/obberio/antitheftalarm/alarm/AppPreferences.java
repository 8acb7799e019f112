/*
 * Keeps the app's settings and runtime flags in one private SharedPreferences file, with a getter
 * and setter per key. Each getter supplies its own default when the key is absent. Each setter
 * puts the value on a single editor created in the constructor and applies it at once. Reads go
 * straight to the preferences object, and apply updates the in-memory copy before the disk write
 * finishes, so a value just set is visible to the next read.
 */
package com.obberio.antitheftalarm.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.obberio.antitheftalarm.R;

public class AppPreferences {

    /**
     * Opened under one fixed file name. Within a process, every AppPreferences built on that name
     * sees the same stored values.
     */
    private final SharedPreferences preferences;

    /**
     * One editor shared by every setter. Each put is followed by apply, so nothing is left pending
     * between calls.
     */
    private final SharedPreferences.Editor editor;

    public AppPreferences(Context context) {

        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences("ATA_PREF_NAME", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.apply();
    }

    /**
     * apply commits to memory right away and writes to disk in the background, so it returns
     * without waiting on storage.
     */
    private void applyChanges() {
        editor.apply();
    }

    public boolean getChargerModeActive() {
        return preferences.getBoolean("CHARGER_MODE_ACTIVE", false);
    }

    public void setChargerModeActive(boolean chargerModeActive) {

        editor.putBoolean("CHARGER_MODE_ACTIVE", chargerModeActive);
        applyChanges();
    }

    public boolean getMotionModeActive() {
        return preferences.getBoolean("MOTION_MODE_ACTIVE", false);
    }

    public void setMotionModeActive(boolean motionModeActive) {

        editor.putBoolean("MOTION_MODE_ACTIVE", motionModeActive);
        applyChanges();
    }

    public boolean getProximityModeActive() {
        return preferences.getBoolean("PROXIMITY_MODE_ACTIVE", false);
    }

    public void setProximityModeActive(boolean proximityModeActive) {

        editor.putBoolean("PROXIMITY_MODE_ACTIVE", proximityModeActive);
        applyChanges();
    }

    public boolean getEulaState() {
        return preferences.getBoolean("EULA_STATE", false);
    }

    public void setEulaState(boolean eulaState) {

        editor.putBoolean("EULA_STATE", eulaState);
        applyChanges();
    }

    public boolean getPassSet() {
        return preferences.getBoolean("PASS_SET", false);
    }

    public void setPassSet(boolean passState) {

        editor.putBoolean("PASS_SET", passState);
        applyChanges();
    }

    public boolean getPatternState() {
        return preferences.getBoolean("PATTERN_STATE", false);
    }

    public void setPatternState(boolean patternState) {

        editor.putBoolean("PATTERN_STATE", patternState);
        applyChanges();
    }

    public void setChargerConnected(boolean chargerConnected) {

        editor.putBoolean("CHARGER_CONNECTED", chargerConnected);
        applyChanges();
    }

    public boolean getHeadsetConnected() {
        return preferences.getBoolean("HEADSET_CONNECTED", false);
    }

    public void setHeadsetConnected(boolean headsetConnected) {

        editor.putBoolean("HEADSET_CONNECTED", headsetConnected);
        applyChanges();
    }

    /**
     * Defaults to true, unlike most flags here, so charger notifications are on until turned off.
     */
    public boolean getChargerNotify() {
        return preferences.getBoolean("CHARGER_NOTIFY", true);
    }

    public void setChargerNotify(boolean chargerNotify) {

        editor.putBoolean("CHARGER_NOTIFY", chargerNotify);
        applyChanges();
    }

    public boolean getAutoCharger() {
        return preferences.getBoolean("AUTO_CHARGER", false);
    }

    public void setAutoCharger(boolean autoCharger) {

        editor.putBoolean("AUTO_CHARGER", autoCharger);
        applyChanges();
    }

    /**
     * Vibration also defaults to on when never stored.
     */
    public boolean getVibrationState() {
        return preferences.getBoolean("VIBRATION_STATE", true);
    }

    public void setVibrationState(boolean vibrateState) {

        editor.putBoolean("VIBRATION_STATE", vibrateState);
        applyChanges();
    }

    /**
     * The default depends on the platform level, and only matters while the key is unset. Unset on
     * API 22 gives true; unset on API 26 gives false. A stored value wins on any level.
     */
    public boolean getFlashScreenState() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return preferences.getBoolean("FLASH_SCREEN_STATE", true);
        } else {
            return preferences.getBoolean("FLASH_SCREEN_STATE", false);
        }
    }

    public void setFlashScreenState(boolean flashScreen) {

        editor.putBoolean("FLASH_SCREEN_STATE", flashScreen);
        applyChanges();
    }

    public boolean getAlarmRingingState() {
        return preferences.getBoolean("ALARM_RINGING_STATE", false);
    }

    public void setAlarmRingingState(boolean alarmRingingState) {

        editor.putBoolean("ALARM_RINGING_STATE", alarmRingingState);
        applyChanges();
    }

    /**
     * Count starts at 0 and the limit at 3 when neither has been stored.
     */
    public int getProDialogCount() {
        return preferences.getInt("PRO_DIALOG_COUNT", 0);
    }

    public void setProDialogCount(int proDialogCount) {

        editor.putInt("PRO_DIALOG_COUNT", proDialogCount);
        applyChanges();
    }

    public int getProDialogLimit() {
        return preferences.getInt("PRO_DIALOG_LIMIT", 3);
    }

    public void setProDialogLimit(int proLimit) {

        editor.putInt("PRO_DIALOG_LIMIT", proLimit);
        applyChanges();
    }

    /**
     * -1 is returned when no mode has ever been stored, so it can be told apart from any stored
     * mode number.
     */
    public int getActivatedMode() {
        return preferences.getInt("ACTIVATED_MODE", -1);
    }

    public void setActivatedMode(int activatedMode) {

        editor.putInt("ACTIVATED_MODE", activatedMode);
        applyChanges();
    }

    /**
     * Sound value defaults to 2, and motion sensitivity (below) to 1.
     */
    public int getAlarmSoundValue() {
        return preferences.getInt("ALARM_SOUND_VALUE", 2);
    }

    public void setAlarmSoundValue(int alarmSoundValue) {

        editor.putInt("ALARM_SOUND_VALUE", alarmSoundValue);
        applyChanges();
    }

    public int getAlarmDelayIndex() {
        return preferences.getInt("ALARM_DELAY_INDEX", 0);
    }

    public void setAlarmDelayIndex(int alarmDelayIndex) {

        editor.putInt("ALARM_DELAY_INDEX", alarmDelayIndex);
        applyChanges();
    }

    public int getModeDelayIndex() {
        return preferences.getInt("MODE_DELAY_INDEX", 0);
    }

    public void setModeDelayIndex(int modeDelayIndex) {

        editor.putInt("MODE_DELAY_INDEX", modeDelayIndex);
        applyChanges();
    }

    public int getMotionValue() {
        return preferences.getInt("MOTION_VALUE", 0);
    }

    public void setMotionValue(int motionValue) {

        editor.putInt("MOTION_VALUE", motionValue);
        applyChanges();
    }

    public int getMotionSensitivityValue() {
        return preferences.getInt("MOTION_SENSITIVITY_VALUE", 1);
    }

    public void setMotionSensitivityValue(int motionSensitivityValue) {

        editor.putInt("MOTION_SENSITIVITY_VALUE", motionSensitivityValue);
        applyChanges();
    }

    /**
     * Stores a raw resource id. The fire_engine tone's id is used until another id is saved.
     */
    public int getToneResource() {
        return preferences.getInt("TONE_RESOURCE", R.raw.fire_engine);
    }

    public void setToneResource(int toneResource) {

        editor.putInt("TONE_RESOURCE", toneResource);
        applyChanges();
    }

    /**
     * Alarm delay value defaults to 0 while mode delay value defaults to 5. The matching index
     * getters both default to 0.
     */
    public int getAlarmDelayValue() {
        return preferences.getInt("ALARM_DELAY_VALUE", 0);
    }

    public void setAlarmDelayValue(int alarmDelayValue) {

        editor.putInt("ALARM_DELAY_VALUE", alarmDelayValue);
        applyChanges();
    }

    public int getModeDelayValue() {
        return preferences.getInt("MODE_DELAY_VALUE", 5);
    }

    public void setModeDelayValue(int modeDelayValue) {

        editor.putInt("MODE_DELAY_VALUE", modeDelayValue);
        applyChanges();
    }

    /**
     * String keys default to an empty string. Passing null to putString removes the key, so the
     * getter then returns the empty default, not null.
     */
    public String getPinPass() {
        return preferences.getString("PIN_PASS", "");
    }

    public void setPinPass(String pinPass) {

        editor.putString("PIN_PASS", pinPass);
        applyChanges();
    }

    public String getPhoneNo1() {
        return preferences.getString("PHONE_NO_1", "");
    }

    public void setPhoneNo1(String phoneNo1) {

        editor.putString("PHONE_NO_1", phoneNo1);
        applyChanges();
    }

    public String getPhoneNo2() {
        return preferences.getString("PHONE_NO_2", "");
    }

    public void setPhoneNo2(String phoneNo2) {

        editor.putString("PHONE_NO_2", phoneNo2);
        applyChanges();
    }

    public String getPhoneNo3() {
        return preferences.getString("PHONE_NO_3", "");
    }

    public void setPhoneNo3(String phoneNo3) {

        editor.putString("PHONE_NO_3", phoneNo3);
        applyChanges();
    }

    public String getSimDetails() {
        return preferences.getString("SIM_DETAILS", "");
    }

    public void setSimDetails(String simDetails) {

        editor.putString("SIM_DETAILS", simDetails);
        applyChanges();
    }

    public String getUserName() {
        return preferences.getString("USER_NAME", "");
    }

    public void setUserName(String userName) {

        editor.putString("USER_NAME", userName);
        applyChanges();
    }

    public String getEmail1() {
        return preferences.getString("EMAIL_1", "");
    }

    public void setEmail1(String email1) {

        editor.putString("EMAIL_1", email1);
        applyChanges();
    }

    public String getEmail2() {
        return preferences.getString("EMAIL_2", "");
    }

    public void setEmail2(String email2) {

        editor.putString("EMAIL_2", email2);
        applyChanges();
    }

    public String getEmail3() {
        return preferences.getString("EMAIL_3", "");
    }

    public void setEmail3(String email3) {

        editor.putString("EMAIL_3", email3);
        applyChanges();
    }

    /**
     * Stays false until a setter stores true.
     */
    public boolean getAtaInAppBilling() {
        return preferences.getBoolean("ATA_IN_APP_BILLING", false);
    }

    public void setAtaInAppBilling(boolean isAppPurchased) {

        editor.putBoolean("ATA_IN_APP_BILLING", isAppPurchased);
        applyChanges();
    }

    public String getPatternPass() {
        return preferences.getString("PATTERN_PASS", "");
    }

    public void setPatternPass(String patternPass) {

        editor.putString("PATTERN_PASS", patternPass);
        applyChanges();
    }

    public boolean getTestDoneBefore() {
        return preferences.getBoolean("TEST_DONE_BEFORE", false);
    }

    public void setTestDoneBefore(boolean isTestDoneBefore) {

        editor.putBoolean("TEST_DONE_BEFORE", isTestDoneBefore);
        applyChanges();
    }
}
