/*
 * Listens for the power-disconnected broadcast while the service lives. On unplug it clears the
 * charger flag, opens the pattern or PIN screen unless an alarm is already ringing, and stops
 * itself, so each start watches for one unplug.
 */
package com.obberio.antitheftalarm.background;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.obberio.antitheftalarm.util.AppPrefs;
import com.obberio.antitheftalarm.view.PasswordPattern;
import com.obberio.antitheftalarm.view.PasswordPin;

/**
 * Once started, this service waits for the charger to be unplugged and opens the unlock screen.
 */
public class BackgroundChargerService extends Service {
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it hears unplugs only while the
	 * service runs.
	 */
	private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final SharedPreferences preferences = AppPrefs
					.getPreferences(context);
			// The lock type defaults to pattern when none was ever saved.
			boolean isPattern = preferences.getBoolean("isPattern", true);
			boolean alarmRinging = preferences.getBoolean("alarmRinging",
					false);
			// Clear the mode flag before the password screen opens, because HomePage reads it to
			// draw its buttons.
			preferences.edit().putBoolean("ChargerModeActive", false).commit();
			if (!alarmRinging) {
				Intent i = new Intent(getApplicationContext(),
						isPattern ? PasswordPattern.class : PasswordPin.class);
				// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("fromTrigger", true);
				startActivity(i);
			}
			// Stopping runs onDestroy, which unregisters the receiver, so later unplugs are
			// ignored until the service is started again.
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(powerReceiver);
	}
}
