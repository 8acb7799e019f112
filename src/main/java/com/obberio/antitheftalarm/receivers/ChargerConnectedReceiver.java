/*
 * Reacts to the charger being plugged in or unplugged. On connect it records the state, then
 * either starts ChargerService at once when automatic activation is on, or posts a quiet
 * notification asking whether to turn charger mode on. That notification carries a progress bar
 * that counts down and is removed after about fifteen seconds. On disconnect it records the state
 * and, when these notifications are enabled, cancels the countdown and the notification. The timer
 * and builder are instance fields shared between onReceive and the timer callbacks.
 */
package com.obberio.antitheftalarm.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.BigTextStyle;
import android.support.v4.app.NotificationCompat.Builder;
import android.support.v4.app.TaskStackBuilder;

import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.activities.MainActivity;
import com.obberio.antitheftalarm.activities.SettingsActivity;
import com.obberio.antitheftalarm.alarm.AppPreferences;
import com.obberio.antitheftalarm.services.ChargerService;

public class ChargerConnectedReceiver extends BroadcastReceiver
{
	static final String TAG = "ChargerConnectedReceiver";

	private AppPreferences settings;
	NotificationManager notificationManager;
	/**
	 * Kept as a field so that onTick can post the same notification again with a new progress
	 * value.
	 */
	Builder notificationBuilder;
	/**
	 * Held so that the disconnect branch can cancel a countdown that is still running.
	 */
	private CountDownTimer countDownTimer;

	@Override
	public void onReceive(Context context,Intent intent)
	{
		settings = new AppPreferences(context);

		// Initialize notification manager
		if(notificationManager == null)
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String action = intent.getAction();
		if(action != null && action.equalsIgnoreCase(Intent.ACTION_POWER_CONNECTED))
		{
			// Charger connected
			settings.setChargerConnected(true);

			// Start the service if "charger mode activation" is set "auto"
			if(settings.getAutoCharger())
				startChargerService(context);

				// Else check the notification state
				// If it's allowed then throw a notification
				// Ask whether the user wants to activate the charger mode
			else if(settings.getChargerNotify())
			{
				// Reached only when automatic activation is off, so no prompt is shown in auto
				// mode even if notifications are enabled. This one string serves as channel id,
				// channel name and description.
				String chargerNotificationChannel = context.getString(R.string.settings_notify_charger);

				// Create notification channel
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					// Channels exist only from Android O on. Minimum importance, together with
					// lights, vibration and sound turned off, keeps the prompt quiet.
					NotificationChannel channel = new NotificationChannel(chargerNotificationChannel,chargerNotificationChannel,NotificationManager.IMPORTANCE_MIN);

					channel.enableLights(false);
					channel.enableVibration(false);
					channel.setDescription(context.getString(R.string.settings_notify_charger));
					channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
					channel.setSound(null,null);

					notificationManager.createNotificationChannel(channel);
				}

				// Agree intent
				Intent agreeIntent = new Intent(context,MainActivity.class);
				agreeIntent.putExtra("NotificationAgree",656744890);
				// Tapping the body or the agree action opens MainActivity with this extra. The
				// disable action goes through a task stack to SettingsActivity instead.
				PendingIntent agreePendingIntent = PendingIntent.getActivity(context,656744890,agreeIntent,PendingIntent.FLAG_UPDATE_CURRENT);

				// Disagree intent
				Intent disagreeIntent = new Intent(context,SettingsActivity.class);
				disagreeIntent.putExtra("NotificationDisagree",517624753);

				// Disagree pending intent
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
				stackBuilder.addNextIntent(disagreeIntent);
				PendingIntent disagreePendingIntent = stackBuilder.getPendingIntent(817964652,PendingIntent.FLAG_UPDATE_CURRENT);

				// The bar starts full at 10 of 10 and onTick lowers it. Auto-cancel removes the
				// notification once it is tapped.
				notificationBuilder = new Builder(context,chargerNotificationChannel)
						.addAction(R.drawable.ic_stat_charger,context.getString(R.string.notification_agree),agreePendingIntent)
						.addAction(R.drawable.ic_stat_settings,context.getString(R.string.notification_disable),disagreePendingIntent)
						.setAutoCancel(true)
						.setContentIntent(agreePendingIntent)
						.setContentText(context.getString(R.string.main_charger_body))
						.setContentTitle(context.getString(R.string.app_name))
						.setProgress(10,10,false) // 10 step countdown
						.setSmallIcon(R.drawable.ic_stat_launcher)
						.setSound(null)
						.setStyle(new BigTextStyle().bigText(context.getString(R.string.answer_4)))
						.setTicker(context.getString(R.string.app_name));

				// Create and start countdown
				countDownTimer = new CountDownTimer(15 * 1000,1500)
				{
					@Override
					public void onTick(long millisUntilFinished)
					{
						// The cast binds before the division, so this is the remaining
						// milliseconds as an int divided by 1500. For example, 15000 ms left gives
						// 10, 7500 gives 5 and 1400 gives 0. Each tick posts under the same id,
						// which replaces the previous notification.
						notificationBuilder.setProgress(10,(int) millisUntilFinished / 1500,false);
						notificationManager.notify(758432784,notificationBuilder.build());
					}

					@Override
					public void onFinish()
					{
						// When the 15 second countdown ends, the prompt is withdrawn, so an
						// unanswered question disappears on its own.
						notificationManager.cancel(758432784);
					}
				};
				countDownTimer.start();
			}
		}
		// Charger disconnected
		else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_POWER_DISCONNECTED))
		{
			settings.setChargerConnected(false);

			// Dismiss the running notification if notifications are enabled
			if(settings.getChargerNotify())
			{
				// Both fields are null-checked because this receiver instance may get a disconnect
				// without having created a countdown or a manager.
				if(countDownTimer != null)
					countDownTimer.cancel();

				if(notificationManager != null)
					notificationManager.cancel(758432784);
			}
		}
	}

	private void startChargerService(Context context)
	{
		// Nothing starts unless a password is set. On O and later a start from the background must
		// use startForegroundService, and ChargerService calls startForeground in its onCreate as
		// that API requires.
		if(settings.getPassSet())
		{
			// Start the charger service
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				context.startForegroundService(new Intent(context,ChargerService.class));
			else
				context.startService(new Intent(context,ChargerService.class));
		}
	}
}
