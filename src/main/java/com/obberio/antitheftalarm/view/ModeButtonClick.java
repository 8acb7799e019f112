/*
 * Holds the click logic shared by the home page's two mode buttons, which differ only in their
 * preference key and in how they draw the armed state.
 */
package com.obberio.antitheftalarm.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.obberio.antitheftalarm.util.AppPrefs;

/**
 * A mode button of the home page. An armed mode asks for the password. Otherwise, once a password
 * is set, the mode is flagged and TimerDialog counts the activation delay down before its service
 * starts.
 */
abstract class ModeButtonClick implements View.OnClickListener {
	final HomePage homePage;
	private final String modeKey;

	ModeButtonClick(HomePage homePage, String modeKey) {
		this.homePage = homePage;
		this.modeKey = modeKey;
	}

	abstract void showArmed();

	@Override
	public void onClick(View v) {
		SharedPreferences preferences = AppPrefs.getPreferences(homePage);
		// A click on an armed mode never disarms it directly; disarming goes through the password
		// screen.
		if (preferences.getBoolean(modeKey, false)) {
			homePage.openPasswordScreen();
		} else if (!preferences.getBoolean("passSet", false)) {
			homePage.showPasswordDialog();
		} else {
			// The flag is committed before the timer screen opens. TimerDialog gets the activation
			// delay, which is 5000 ms when Settings never stored one.
			preferences.edit().putBoolean(modeKey, true).commit();
			showArmed();
			homePage.refreshLogo();
			Intent intent = new Intent(homePage, TimerDialog.class);
			intent.putExtra("activation_delayval", preferences.getInt("activationDelay", 5000));
			homePage.startActivity(intent);
		}
	}
}
