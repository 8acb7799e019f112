/*
 * Keeps a high-importance foreground notification up while the alarm is in effect. Tapping it
 * opens the pattern or PIN screen, whichever the stored pattern state selects. All setup happens
 * once in onCreate, and onStartCommand only asks to be recreated if the service is killed. If the
 * app's task is removed, it sends the same unlock screen again through a PendingIntent. Its
 * stopService drops the foreground notification before stopping.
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
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.crashlytics.android.Crashlytics;
import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.activities.PatternActivity;
import com.obberio.antitheftalarm.activities.PinActivity;
import com.obberio.antitheftalarm.alarm.AppPreferences;

public class AlarmService extends Service
{
	static final String TAG = "AlarmService";

	private AppPreferences settings;
	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
	{
		// START_STICKY asks the system to recreate the service after it is killed. Because the
		// setup lives in onCreate, a recreation builds the channel and the notification again.
		return START_STICKY;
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

		// The channel id and name both come from one string, and the notification below must use
		// the same id to land in this channel.
		String mainNotificationChannel = getString(R.string.alarm_tone_section);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// High importance, unlike the minimum-importance channels of the mode services, so the
			// unlock prompt stands out. Lights, vibration and sound are all off on the channel
			// itself.
			NotificationChannel alarmChannel = new NotificationChannel(mainNotificationChannel,mainNotificationChannel,NotificationManager.IMPORTANCE_HIGH);
			alarmChannel.enableLights(false);
			alarmChannel.enableVibration(false);
			// The text matches whichever unlock method is selected when the service is created.
			alarmChannel.setDescription(settings.getPatternState() ? getString(R.string.password_enter_pattern) : getString(R.string.password_enter_pin_to_stop));
			alarmChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
			alarmChannel.setSound(null,null);
			notificationManager.createNotificationChannel(alarmChannel);
		}

		Intent alarmActivityIntent;

		// Start either pin or pattern activity
		if(settings.getPatternState())
			alarmActivityIntent = new Intent("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN",null,this,PatternActivity.class);
		else
			alarmActivityIntent = new Intent("com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN",null,this,PinActivity.class);

		alarmActivityIntent.putExtra(getString(R.string.put_extra_from_trigger),true);
		alarmActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Construct notification
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addNextIntent(alarmActivityIntent);
		// The back stack holds only the unlock activity, and FLAG_UPDATE_CURRENT refreshes its
		// extras on each creation.
		PendingIntent notificationIntent = stackBuilder.getPendingIntent(649821418,PendingIntent.FLAG_UPDATE_CURRENT);
		// startForeground is called inside onCreate, so a start through startForegroundService on
		// Android O and later meets the deadline that API sets.
		Notification notification = new NotificationCompat.Builder(AlarmService.this,mainNotificationChannel)
				.setContentIntent(notificationIntent)
				.setContentText(settings.getPatternState() ? getString(R.string.password_enter_pattern) : getString(R.string.password_enter_pin_to_stop))
				.setContentTitle(getString(R.string.app_name))
				.setSmallIcon(R.drawable.ic_stat_launcher)
				.setSound(null)
				.setTicker(getString(R.string.app_name))
				.build();

		// Run as a foreground service
		startForeground(437565763,notification);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		super.onTaskRemoved(rootIntent);

		// If the service is killed from "Settings -> Apps" / "Recent Apps"
		// Then start the alarm screen
		Intent alarmActivityIntent;
		// The unlock screen is chosen again at removal time, so a change in the pattern state
		// since onCreate is honoured.
		if(settings.getPatternState())
			alarmActivityIntent = new Intent("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN",null,this,PatternActivity.class);
		else
			alarmActivityIntent = new Intent("com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN",null,this,PinActivity.class);

		alarmActivityIntent.putExtra(getString(R.string.put_extra_from_trigger),true);
		alarmActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try
		{
			// The screen is launched by sending a PendingIntent. A CanceledException is only
			// logged, and then no screen appears.
			PendingIntent.getActivity(this,319485392,alarmActivityIntent,PendingIntent.FLAG_UPDATE_CURRENT).send();
		}
		catch(CanceledException ce)
		{
			Crashlytics.logException(ce);
		}
	}

	@Override
	public boolean stopService(Intent name)
	{
		// The notification is removed first. This override runs only when code calls stopService
		// on this instance, not when another component stops the service.
		stopForeground(true);
		return super.stopService(name);
	}
}
