/*
 * Runs motion mode as a foreground service that watches the accelerometer. On each start, the next
 * reading becomes a baseline, and a box is built around its x and y values whose half-width is the
 * stored motion sensitivity. Any later reading outside that box unregisters the listener, opens
 * the pattern or PIN screen and stops the service. The stored motion-mode flag is set in onCreate
 * and cleared in stopService. A null sensorManager marks the listener as already unregistered.
 */
package com.obberio.antitheftalarm.services;

import android.app.Notification;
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

public class MotionService extends Service implements SensorEventListener
{
	static final String TAG = "MotionService";

	/**
	 * Set on every start, so the first event after that becomes the baseline.
	 */
	private boolean firstReading;
	/**
	 * The x and y bounds of the allowed box, in whole accelerometer units. They hold meaningful
	 * values only after the baseline event has been handled.
	 */
	private int maxX;
	private int maxY;

	private NotificationManager notificationManager;
	private int minX;
	private int minY;
	private AppPreferences settings;
	private Sensor sensor;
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

		String mainNotificationChannel = getString(R.string.main_motion_title);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel motionChannel = new NotificationChannel(mainNotificationChannel,mainNotificationChannel,NotificationManager.IMPORTANCE_MIN);
			motionChannel.enableLights(false);
			motionChannel.enableVibration(false);
			motionChannel.setDescription(getString(R.string.retype_password));
			motionChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_SECRET);
			motionChannel.setSound(null,null);
			notificationManager.createNotificationChannel(motionChannel);
		}

		// Initialize service notification
		PendingIntent notificationIntent = PendingIntent.getActivity(this,397183984,new Intent(this,MainActivity.class),PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(MotionService.this,mainNotificationChannel)
				.setContentIntent(notificationIntent)
				.setContentText(getString(R.string.main_motion_body))
				.setContentTitle(getString(R.string.app_name))
				.setSmallIcon(R.drawable.ic_stat_launcher)
				.setSound(null)
				.setTicker(getString(R.string.app_name))
				.build();

		// Run as a foreground service
		startForeground(794815763,notification);

		// Set Motion Mode active
		settings.setMotionModeActive(true);
	}

	/**
	 * Each start request, including a recreation after START_STICKY, resets the baseline and
	 * fetches the sensor manager again before registering.
	 */
	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
	{
		// Get initial co-ordinates
		firstReading = true;

		// Register sensor listener
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if(sensorManager != null)
		{
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// SENSOR_DELAY_NORMAL is the slowest of the standard sensor rates.
			sensorManager.registerListener(this,sensor,SensorManager.SENSOR_DELAY_NORMAL);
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
		// The listener was removed just before this, so a shake during removal cannot open a
		// second screen.
		Intent alarmActivityIntent;
		if(settings.getPatternState())
			alarmActivityIntent = new Intent("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN",null,this,PatternActivity.class);
		else
			alarmActivityIntent = new Intent("com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN",null,this,PinActivity.class);

		alarmActivityIntent.putExtra(getString(R.string.put_extra_from_trigger),true);
		alarmActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try
		{
			PendingIntent.getActivity(this,349849832,alarmActivityIntent,PendingIntent.FLAG_UPDATE_CURRENT).send();
		}
		catch(CanceledException ce)
		{
			Crashlytics.logException(ce);
		}
	}

	@Override
	public boolean stopService(Intent name)
	{
		// Set Motion Mode inactive
		settings.setMotionModeActive(false);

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

	// Detect motion sensor change
	@Override
	public void onSensorChanged(SensorEvent sensorEvent)
	{
		// The baseline event is also checked below. With a sensitivity of zero or more it lies
		// inside its own box, so it never triggers by itself.
		if(firstReading)
		{
			firstReading = false;

			// Allowed movement area around the initial reading
			int movementArea = settings.getMotionSensitivityValue();
			int iX = (int) sensorEvent.values[0];
			int iY = (int) sensorEvent.values[1];
			// Example: with sensitivity 2 and a first reading of x 3.8 and y -1.4, the values
			// truncate to 3 and -1, so x may range from 1 to 5 and y from -3 to 1.
			maxX = movementArea + iX;
			maxY = movementArea + iY;
			minX = iX - movementArea;
			minY = iY - movementArea;
		}

		// Get co-ordinates
		int x = (int) sensorEvent.values[0];
		// The cast truncates toward zero, so 4.1 and 4.9 both become 4. Only x and y are compared
		// and z is ignored. With the box above, x 6 or y -4 triggers, while x 5 does not, because
		// the bounds are inclusive.
		int y = (int) sensorEvent.values[1];

		// Pull password screen
		if(x > maxX || x < minX || y > maxY || y < minY)
		{
			// Unregister and launch alarm activity
			unregisterSensorListener();

			// The listener is unregistered first, which nulls sensorManager, so the later calls to
			// the same helper from stopService and onDestroy do nothing.
			Intent alarmActivityIntent;
			if(settings.getPatternState())
				alarmActivityIntent = new Intent("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN",null,this,PatternActivity.class);
			else
				alarmActivityIntent = new Intent("com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN",null,this,PinActivity.class);

			alarmActivityIntent.putExtra(getString(R.string.put_extra_from_trigger),true);
			alarmActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The stopService that follows is this class's override, so the motion flag and the
			// notification are cleared before the system stops the service.
			startActivity(alarmActivityIntent);

			// Stop service
			stopService(new Intent(this,MotionService.class));
		}
	}

	private void unregisterSensorListener()
	{
		// onStartCommand sets sensorManager and this helper clears it, so only the first of
		// several shutdown calls unregisters.
		if(sensorManager != null)
		{
			sensorManager.unregisterListener(this,sensor);
			sensorManager = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor,int i) {}
}
