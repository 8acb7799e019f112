/*
 * Runs proximity mode as a foreground service that listens to the proximity sensor and fires when
 * something that was close to it moves away. A reading below the sensor's maximum range marks an
 * object as near. A later reading at or above that range, after a near one, unregisters the
 * listener, opens the pattern or PIN screen and stops the service. The stored proximity flag is
 * set in onCreate and cleared in stopService.
 */
package com.obberio.antitheftalarm.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.activities.MainActivity;
import com.obberio.antitheftalarm.activities.PatternActivity;
import com.obberio.antitheftalarm.activities.PinActivity;
import com.obberio.antitheftalarm.alarm.AppPreferences;

public class ProximityService extends Service implements SensorEventListener
{
	static final String TAG = "ProximityService";

	/**
	 * Set by a near reading and cleared only when the alarm fires. A far reading alone never
	 * triggers.
	 */
	private boolean nearObject;
	private NotificationManager notificationManager;
	private AppPreferences settings;
	private Sensor proximitySensor;
	private SensorManager sensorManager;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Initialize settings
		settings = new AppPreferences(this);

		// Initialize notification manager
		if(notificationManager == null)
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The channel uses the same setup as the other mode services: minimum importance, hidden
		// on the lock screen, and no sound, lights or vibration.
		String mainNotificationChannel = getString(R.string.main_proximity_title);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel proximityChannel = new NotificationChannel(mainNotificationChannel,mainNotificationChannel,NotificationManager.IMPORTANCE_MIN);
			proximityChannel.enableLights(false);
			proximityChannel.enableVibration(false);
			proximityChannel.setDescription(getString(R.string.retype_password));
			proximityChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_SECRET);
			proximityChannel.setSound(null,null);
			notificationManager.createNotificationChannel(proximityChannel);
		}

		// Initialize service notification
		Intent notifIntent = new Intent(this,MainActivity.class);
		PendingIntent notifPendingIntent = PendingIntent.getActivity(this,418736892,notifIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		// The builder is built inside onCreate and passed straight to startForeground, so a start
		// through startForegroundService meets its deadline.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ProximityService.this,mainNotificationChannel)
				.setContentIntent(notifPendingIntent)
				.setContentText(getString(R.string.main_proximity_body))
				.setContentTitle(getString(R.string.app_name))
				.setSmallIcon(R.drawable.ic_stat_launcher)
				.setSound(null)
				.setTicker(getString(R.string.app_name));

		// Run as a foreground service
		startForeground(644498669,builder.build());

		// Set Proximity Mode active
		settings.setProximityModeActive(true);
	}

	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
	{
		// Register sensor listener
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// When no sensor manager is returned, nothing is registered and the service only keeps its
		// notification. The sensor handle is stored in a field because onSensorChanged reads its
		// maximum range and unregistering needs it.
		if(sensorManager != null)
		{
			// Set proximity sensor
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

			// Register the listener
			sensorManager.registerListener(this,proximitySensor,SensorManager.SENSOR_DELAY_NORMAL);
		}
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		super.onTaskRemoved(rootIntent);

		// If the service is killed from "Settings -> Apps" / "Recent Apps"
		// Then start the alarm screen
		unregisterSensorListener();
		Intent alarmActivityIntent;
		if(settings.getPatternState())
			alarmActivityIntent = new Intent("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN",null,this,PatternActivity.class);
		else
			alarmActivityIntent = new Intent("com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN",null,this,PinActivity.class);

		alarmActivityIntent.putExtra(getString(R.string.put_extra_from_trigger),true);
		alarmActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try
		{
			PendingIntent.getActivity(this,391487836,alarmActivityIntent,PendingIntent.FLAG_UPDATE_CURRENT).send();
		}
		catch(CanceledException ce)
		{
			Crashlytics.logException(ce);
		}
	}

	@Override
	public boolean stopService(Intent name)
	{
		// Set Proximity Mode inactive
		settings.setProximityModeActive(false);

		// Remove the service notification
		stopForeground(true);

		unregisterSensorListener();
		return super.stopService(name);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterSensorListener();
	}

	/**
	 * Many proximity sensors report only two values, near and their maximum range, so "below the
	 * maximum" works as the near test. Example: with a range of 5.0, a reading of 0.0 sets
	 * nearObject, and a following reading of 5.0 triggers.
	 */
	@Override
	public void onSensorChanged(SensorEvent sensorEvent)
	{
		// Get max range
		float threshold = proximitySensor.getMaximumRange();

		// Remember that an object is near the sensor
		if(sensorEvent.values[0] < threshold)
			nearObject = true;
			// Object moved away after being near: trigger
		else if(nearObject)
		{
			// Unregister and launch alarm activity
			unregisterSensorListener();
			// Reset so that a later registration waits for a new near reading before it can fire.
			nearObject = false;

			Intent alarmActivityIntent;
			if(settings.getPatternState())
				alarmActivityIntent = new Intent("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN",null,this,PatternActivity.class);
			else
				alarmActivityIntent = new Intent("com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN",null,this,PinActivity.class);

			alarmActivityIntent.putExtra(getString(R.string.put_extra_from_trigger),true);
			alarmActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The stopService that follows is the override, which clears the proximity flag and
			// the notification.
			startActivity(alarmActivityIntent);

			// Stop service
			stopService(new Intent(this,ProximityService.class));
		}
	}

	private void unregisterSensorListener()
	{
		// A null sensorManager means the listener is already unregistered, which keeps the several
		// shutdown paths from unregistering it twice.
		if(sensorManager != null)
		{
			sensorManager.unregisterListener(this,proximitySensor);
			sensorManager = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor,int i) {}
}
