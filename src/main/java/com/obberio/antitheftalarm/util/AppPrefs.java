/*
 * Gathers the older screens' shared helpers: preference access, the licence text, the ad check,
 * and starting and stopping the alarm. startAlarm and stopAlarm are paired through the
 * "alarmRinging" flag. startAlarm sets the flag before it creates GlobalVar's player. stopAlarm
 * touches the player only while the flag is set, then always clears the flag, stops the alarm
 * service and cancels vibration.
 */
package com.obberio.antitheftalarm.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.obberio.antitheftalarm.GlobalVar;
import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.alarm.AlarmController;
import com.obberio.antitheftalarm.background.BackgroundControl;
import com.obberio.antitheftalarm.services.AlarmService;

/**
 * The older screens' preferences and alarm. Their keys (passSet, isPattern, ChargerModeActive,
 * MovementModeActive, ...) live in the default preferences; the alarm plays through GlobalVar.
 */
public class AppPrefs {

	public static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getEulaText(Context context) {
		return context.getString(R.string.eula_text);
	}

	/**
	 * Ads need a connection and are never shown on an emulator.
	 */
	public static boolean shouldShowAds(Context context) {
		return AlarmController.isNetworkConnected(context) && !AlarmController.isEmulator();
	}

	/**
	 * Sounds the alarm through GlobalVar's player, with the tone chosen in Settings ("Tvalue"),
	 * vibrates unless "vibration" is off, and keeps the alarm service in the foreground. While
	 * "alarmRinging" is set, a movement opens no further password screen.
	 */
	public static void startAlarm(Context context) {
		// The flag is committed before the player exists, so a stopAlarm that comes right after
		// still finds it set and releases the player.
		getPreferences(context).edit().putBoolean("alarmRinging", true).commit();
		context.startService(new Intent(context, AlarmService.class));
		GlobalVar globalVar = (GlobalVar) context.getApplicationContext();
		globalVar.createPlayer(context);
		globalVar.getPlayer().setLooping(true);
		globalVar.startPlayer();
		// Vibration defaults to on. The pattern {0, 500, 500} with repeat index 0 means no wait,
		// 500 ms on and 500 ms off, looped from the start until stopAlarm cancels it.
		if (getPreferences(context).getBoolean("vibration", true)) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[] { 0, 500, 500 }, 0);
		}
	}

	public static void stopAlarm(Context context) {
		// The player exists only while the alarm rings, and a released one cannot be stopped again
		if (getPreferences(context).getBoolean("alarmRinging", false)) {
			GlobalVar globalVar = (GlobalVar) context.getApplicationContext();
			globalVar.getPlayer().stop();
			globalVar.releasePlayer();
		}
		// This runs on every call, even when nothing rang, so disarming with no alarm still stops
		// the service and any vibration.
		getPreferences(context).edit().putBoolean("alarmRinging", false).commit();
		BackgroundControl.stopAlarmService(context);
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
	}
}
