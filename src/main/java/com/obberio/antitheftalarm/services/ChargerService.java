/*
 * Runs charger mode as a foreground service: while it is alive the stored charger-mode flag is on,
 * and a receiver registered at runtime waits for the power cable to be pulled. A disconnect
 * unregisters that receiver, opens the pattern or PIN screen and stops the service through its own
 * stopService, which clears the flag and removes the notification. The receiverRegistered flag is
 * the shared state that keeps the receiver from being registered or unregistered twice across
 * onStartCommand, the receiver itself, stopService, onTaskRemoved and onDestroy.
 */
package com.obberio.antitheftalarm.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.activities.MainActivity;
import com.obberio.antitheftalarm.activities.PatternActivity;
import com.obberio.antitheftalarm.activities.PinActivity;
import com.obberio.antitheftalarm.alarm.AppPreferences;

public class ChargerService extends Service
{
	static final String TAG = "ChargerService";

	private NotificationManager notificationManager;
	AppPreferences settings;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * True only while disconnectReceiver is registered with this service. Every unregister path
	 * checks it and clears it, because unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	boolean receiverRegistered;
	BroadcastReceiver disconnectReceiver;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Initialize settings
		settings = new AppPreferences(this);

		// Initialize notification manager
		if(notificationManager == null)
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		String mainNotificationChannel = getString(R.string.main_charger_title);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Minimum importance with secret lock-screen visibility keeps the persistent
			// notification quiet and hidden on the lock screen.
			NotificationChannel motionChannel = new NotificationChannel(mainNotificationChannel,mainNotificationChannel,NotificationManager.IMPORTANCE_MIN);
			motionChannel.enableLights(false);
			motionChannel.enableVibration(false);
			motionChannel.setDescription(getString(R.string.retype_password));
			motionChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_SECRET);
			motionChannel.setSound(null,null);
			notificationManager.createNotificationChannel(motionChannel);
		}

		// Initialize service notification
		PendingIntent notificationIntent = PendingIntent.getActivity(this,491337416,new Intent(this,MainActivity.class),PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(ChargerService.this,mainNotificationChannel)
				.setContentIntent(notificationIntent)
				.setContentText(getString(R.string.main_charger_body))
				.setContentTitle(getString(R.string.app_name))
				.setSmallIcon(R.drawable.ic_stat_launcher)
				.setSound(null)
				.setTicker(getString(R.string.app_name))
				.build();

		// The notification id differs from the ids the other services use, so each mode keeps its
		// own notification.
		startForeground(215876454,notification);

		// Set Charger Mode active
		settings.setChargerModeActive(true);
	}

	/**
	 * Runs on every start request. The flag keeps the disconnect receiver registered at most once,
	 * and lets a start after it was unregistered register it again.
	 */
	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
	{
		// A dynamic receiver to check for charger disconnection
		// If in charger mode and the charger is disconnected
		// Then launch the Pin/Pattern screen and stop the service
		if(!receiverRegistered)
		{
			disconnectReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context,Intent intent)
				{
					String action = intent.getAction();
					// The filter admits only this action, and this check also guards against a
					// null action.
					if(action != null && action.equalsIgnoreCase(Intent.ACTION_POWER_DISCONNECTED))
					{
						// Kill this broadcast receiver
						if(receiverRegistered)
						{
							// The receiver is unregistered before anything else so that no further
							// disconnect reaches it. Clearing the flag makes the unregister inside
							// stopService a no-op.
							unregisterReceiver(disconnectReceiver);
							receiverRegistered = false;
						}

						// Launch the pull password screen
						Intent pullPasswordIntent;
						if(settings.getPatternState())
							pullPasswordIntent = new Intent("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN",null,context,PatternActivity.class);
						else
							pullPasswordIntent = new Intent("com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN",null,context,PinActivity.class);
						pullPasswordIntent.putExtra(getString(R.string.put_extra_from_trigger),true);
						pullPasswordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// NEW_TASK is needed to start an activity from a service context. The
						// stopService call below is this class's override, so the flag and the
						// notification are cleared before the system is asked to stop the service.
						startActivity(pullPasswordIntent);

						// Kill this service
						stopService(new Intent(context,ChargerService.class));
					}
				}
			};

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			// Registered on the service context, so the receiver is tied to this instance and has
			// to be unregistered before it is destroyed.
			registerReceiver(disconnectReceiver,intentFilter);
			receiverRegistered = true;
		}
		// After a sticky recreation onStartCommand runs again, and because the flag starts false
		// in a new instance, the receiver is registered again.
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		super.onTaskRemoved(rootIntent);

		// If the service is killed from "Settings -> Apps" / "Recent Apps"
		// Then start the alarm screen
		unregisterDisconnectReceiver();
		// The receiver was dropped just before this, so pulling the cable now cannot launch a
		// second unlock screen. The unlock intent is then chosen by the current pattern state.
		Intent alarmActivityIntent;
		if(settings.getPatternState())
			alarmActivityIntent = new Intent("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN",null,this,PatternActivity.class);
		else
			alarmActivityIntent = new Intent("com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN",null,this,PinActivity.class);

		alarmActivityIntent.putExtra(getString(R.string.put_extra_from_trigger),true);
		alarmActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try
		{
			PendingIntent.getActivity(this,1379843968,alarmActivityIntent,PendingIntent.FLAG_UPDATE_CURRENT).send();
		}
		catch(CanceledException ce)
		{
			Crashlytics.logException(ce);
		}
	}

	@Override
	public boolean stopService(Intent name)
	{
		// Set Charger Mode inactive
		settings.setChargerModeActive(false);

		// Remove the service notification
		stopForeground(true);

		unregisterDisconnectReceiver();

		return super.stopService(name);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterDisconnectReceiver();
	}

	private void unregisterDisconnectReceiver()
	{
		// Both checks make this a no-op after the first successful call, because stopService,
		// onTaskRemoved and onDestroy may each reach it.
		if(disconnectReceiver != null && receiverRegistered)
		{
			unregisterReceiver(disconnectReceiver);
			receiverRegistered = false;
		}
	}
}
