/*
 * Once the countdown's timer fires, this task moves onto the dialog's UI thread. There it starts
 * the background service for each mode whose flag is set in AppPrefs, reports RESULT_OK and closes
 * the dialog. The flags are read when the timer fires, not when it was scheduled.
 */
package com.obberio.antitheftalarm.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obberio.antitheftalarm.background.BackgroundChargerService;
import com.obberio.antitheftalarm.background.BackgroundMovementService;
import com.obberio.antitheftalarm.util.AppPrefs;

import java.util.TimerTask;

/**
 * The end of the activation delay. It starts the services of the home page's flagged modes and
 * answers RESULT_OK to the screen that started the countdown.
 */
public class TimerDialogTask extends TimerTask {
	private final TimerDialog timerDialog;

	public TimerDialogTask(TimerDialog timerDialog) {
		this.timerDialog = timerDialog;
	}

	@Override
	public void run() {
		// TimerTask runs on the Timer's own thread, so startService, setResult and finish are
		// posted to the activity's UI thread instead.
		timerDialog.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences preferences = AppPrefs.getPreferences(timerDialog);
				if (preferences.getBoolean("ChargerModeActive", false)) {
					timerDialog.startService(new Intent(timerDialog, BackgroundChargerService.class));
				}
				if (preferences.getBoolean("MovementModeActive", false)) {
					timerDialog.startService(new Intent(timerDialog, BackgroundMovementService.class));
				}
				timerDialog.setResult(Activity.RESULT_OK);
				timerDialog.finish();
			}
		});
	}
}
