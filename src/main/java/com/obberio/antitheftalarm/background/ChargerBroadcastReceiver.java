/*
 * Handles power connect and disconnect broadcasts. On both it writes the charger state to the
 * ChargerConnected preference. On connect it also posts a notification with Open and Settings
 * actions, but only if the notification preference is on, which is the default. On disconnect it
 * cancels all of the app's notifications. The NotificationManager is cached in a static field that
 * is shared across receiver instances. Preferences are fetched again on every broadcast, so the
 * action icons, which depend on the theme, follow the current settings.
 */
package com.obberio.antitheftalarm.background;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.util.AppPrefs;
import com.obberio.antitheftalarm.view.HomePage;
import com.obberio.antitheftalarm.view.Settings;

public class ChargerBroadcastReceiver extends BroadcastReceiver {

	private static NotificationManager mNM = null;
	private SharedPreferences preferences;

	/**
	 * GREENIE is checked first, so green wins when both flags are true. Blue gives variant 7, and
	 * green or no theme gives variant 1.
	 */
	private int getSettingsIcon() {
		return preferences.getBoolean("GREENIE", false) ? R.drawable.settingsapp_1
				: preferences.getBoolean("BLUIE", false) ? R.drawable.settingsapp_7
						: R.drawable.settingsapp_1;
	}
	
	/**
	 * Same theme choice as getSettingsIcon, applied to the Open action.
	 */
	private int getOpenIcon() {
		return preferences.getBoolean("GREENIE", false) ? R.drawable.openapp_1
				: preferences.getBoolean("BLUIE", false) ? R.drawable.openapp_7
						: R.drawable.openapp_1;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		preferences = AppPrefs.getPreferences(context);
		// Filled on the first broadcast this process handles and reused after that.
		if (mNM == null)
			mNM = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

		// Any other action falls through both branches and only refreshes the cached preferences.
		if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {

			final SharedPreferences preferences = AppPrefs
					.getPreferences(context);
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("ChargerConnected", true);
			editor.commit();

			if (preferences.getBoolean("notification", true)) {
				// A failure while building or posting is swallowed, but ChargerConnected has
				// already been committed as true by then.
				try {

					// PendingIntent for home page opening.
					final PendingIntent openPI = PendingIntent.getActivity(
							context, 0, new Intent(context, HomePage.class),
							PendingIntent.FLAG_ONE_SHOT);

					// PendingIntent for opening settings.
					final PendingIntent settingsPI = PendingIntent
							.getActivity(
									context,
									0,
									new Intent(context, Settings.class),
									PendingIntent.FLAG_ONE_SHOT);

					// Build Notification
					final NotificationCompat.Builder builder = new NotificationCompat.Builder(
							context).setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle(context.getResources().getText(R.string.app_name))
							.setContentText(
									context.getResources().getText(R.string.str_charger));
					builder.setAutoCancel(true);
					builder.addAction(getOpenIcon(),
							context.getResources().getText(R.string.str_eula_agree),
							openPI);
					builder.addAction(getSettingsIcon(),
							context.getResources().getText(R.string.str_settings),
							settingsPI);
					Intent resultIntent = new Intent(context, HomePage.class);

					// Back stack so that leaving the opened screen returns to the home page.
					TaskStackBuilder stackBuilder = TaskStackBuilder
							.create(context);
					// Puts HomePage's declared parent activities ahead of it in the stack.
					stackBuilder.addParentStack(HomePage.class);
					stackBuilder.addNextIntent(resultIntent);
					// Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent and
					// updates its extras each time.
					PendingIntent resultPendingIntent = stackBuilder
							.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

					builder.setContentIntent(resultPendingIntent);
					// Notification id 0 means a repeated connect replaces the earlier notification
					// instead of adding a second one.
					mNM.notify(0, builder.build());
				} catch (Exception e) {
				}
			}
		} else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
			// Clears every notification from this app, not only the charger one.
			mNM.cancelAll();
			final SharedPreferences preferences = AppPrefs
					.getPreferences(context);
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("ChargerConnected", false);
			editor.commit();
		}
	}
}
