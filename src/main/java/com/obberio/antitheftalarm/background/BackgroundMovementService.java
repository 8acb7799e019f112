/*
 * Watches the accelerometer while the service is started and reacts once the device moves away
 * from where it was resting: it turns movement mode off and opens the pattern or PIN screen.
 * onStartCommand raises a static flag so that the next reading becomes the baseline.
 * onSensorChanged then checks each later x and y reading against a window of one unit either side
 * of that baseline. The sensor manager is static and shared, so onDestroy, stopService and the
 * trigger path each unregister it and set it to null, and whichever of them runs first does the
 * cleanup.
 */
package com.obberio.antitheftalarm.background;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.obberio.antitheftalarm.util.AppPrefs;
import com.obberio.antitheftalarm.view.PasswordPattern;
import com.obberio.antitheftalarm.view.PasswordPin;

public class BackgroundMovementService extends Service implements SensorEventListener, Thread.UncaughtExceptionHandler{
	public static SensorManager sensorManager;
	public static SensorEventListener sensorListener;
	private final IBinder binder = new MovementBinder(this);
	/**
	 * Set by onStartCommand and cleared by the first reading, so every start or sticky restart
	 * captures a new baseline.
	 */
	private static boolean baselinePending = false;
	/**
	 * Readings are cut down to int before use and the window is base ± 1. With base 0 the range is
	 * -1..1, so 1.9 (int 1) passes and 2.3 (int 2) triggers.
	 */
	private static int baseX, baseY, upperX, upperY, lowerX, lowerY,
			currentX, currentY;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onDestroy() {
		if (sensorManager != null) {
			sensorManager
					.unregisterListener(this, sensorManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
			sensorManager = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		sensorListener = this;
		if (baselinePending){
			baselinePending = false;
			baseX = (int) event.values[0];
			baseY = (int) event.values[1];
			upperX = baseX + 1;
			upperY = baseY + 1;
			lowerX = baseX - 1;
			lowerY = baseY - 1;
		}

		currentX = (int) event.values[0];
		currentY = (int) event.values[1];
		
		//Acceleration Change.
		if (currentX > upperX || currentX < lowerX || currentY > upperY
				|| currentY < lowerY) {
			// Unregistering first stops further readings from firing the trigger again. Setting
			// the manager to null also makes onDestroy and stopService skip their own unregister.
			if (sensorManager != null) {
				sensorManager
						.unregisterListener(
								this,
								sensorManager
										.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
				sensorManager = null;
			}
			final SharedPreferences preferences = AppPrefs
					.getPreferences(this);
			// isPattern defaults to true, so the pattern screen opens unless PIN was chosen. If an
			// alarm is already ringing, neither screen opens, but movement mode is still switched
			// off.
			boolean isPattern = preferences.getBoolean("isPattern", true);
			boolean alarmRinging = preferences.getBoolean("alarmRinging",
					false);
			final SharedPreferences.Editor editor = preferences.edit();
			// Committed before any screen launches, so the activities read movement mode as off.
			editor.putBoolean("MovementModeActive", false);
			editor.commit();
			if (isPattern && !alarmRinging) {
				Intent i = new Intent(getApplicationContext(),
						PasswordPattern.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("fromTrigger", true);
				startActivity(i);
				// Calls this class's own stopService override, which finds the manager already
				// null and only stops the service. When the alarm is ringing the service is not
				// stopped here, but it receives no more readings.
				stopService(new Intent(getApplicationContext(),
						BackgroundMovementService.class));
			} else if (!isPattern && !alarmRinging) {
				Intent i = new Intent(getApplicationContext(),
						PasswordPin.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("fromTrigger", true);
				startActivity(i);
				stopService(new Intent(getApplicationContext(),
						BackgroundMovementService.class));
			}

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Raised before registering, so the first delivered event is stored as the baseline
		// instead of being compared with stale values.
		baselinePending = true;
		// Listen to the accelerometer; the first reading becomes the baseline.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		// START_STICKY lets the system restart the service after it is killed, and that restart
		// runs this method again, taking a new baseline.
		return START_STICKY;
	}

	@Override
	public boolean stopService(Intent name) {
		// Overridden so that stopping through this service also drops the sensor registration.
		if (sensorManager != null) {
			sensorManager.unregisterListener(this, sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
			sensorManager = null;
		}
		return super.stopService(name);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

	}
}
