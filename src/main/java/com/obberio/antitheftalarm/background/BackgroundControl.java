/*
 * Static helpers that stop the charger, movement and alarm services by class. The mode variants
 * commit the flag as false first and then stop the service, so screens reading the flag see the
 * mode off at once.
 */
package com.obberio.antitheftalarm.background;

import android.content.Context;
import android.content.Intent;

import com.obberio.antitheftalarm.services.AlarmService;
import com.obberio.antitheftalarm.util.AppPrefs;

/**
 * Stops the older screens' modes: the charger service, the movement service and the alarm
 * service. Stopping a mode also clears its flag.
 */
public class BackgroundControl {

	public static void stopChargerService(Context context) {
		// stopService on a service that is not running does nothing, so these may be called
		// repeatedly.
		context.stopService(new Intent(context, BackgroundChargerService.class));
	}

	public static void stopMovementService(Context context) {
		context.stopService(new Intent(context, BackgroundMovementService.class));
	}

	public static void stopAlarmService(Context context) {
		context.stopService(new Intent(context, AlarmService.class));
	}

	public static void stopChargerMode(Context context) {
		// commit writes synchronously, so the flag is stored before the stop request is made.
		AppPrefs.getPreferences(context).edit().putBoolean("ChargerModeActive", false).commit();
		stopChargerService(context);
	}

	public static void stopMovementMode(Context context) {
		AppPrefs.getPreferences(context).edit().putBoolean("MovementModeActive", false).commit();
		stopMovementService(context);
	}
}
