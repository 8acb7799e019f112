/*
 * Routes a password change from Settings by what is saved. With no password it goes straight to
 * PasswordChange. Otherwise it first checks the current secret: a pattern through
 * LockPatternActivity or a PIN through PasswordPin.
 */
package com.obberio.antitheftalarm.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.obberio.antitheftalarm.util.AppPrefs;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.prefs.SecurityPrefs;

/**
 * Changing the password asks for the current one first, when one is set.
 */
public class ChangePasswordClickListener implements View.OnClickListener {
	private final Settings settings;

	public ChangePasswordClickListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		SharedPreferences preferences = AppPrefs.getPreferences(settings);
		if (!preferences.getBoolean("passSet", false)) {
			settings.startActivity(new Intent(settings, PasswordChange.class));
		} else if (preferences.getBoolean("isPattern", true)) {
			Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, settings,
					LockPatternActivity.class);
			intent.putExtra(LockPatternActivity.EXTRA_PATTERN, SecurityPrefs.getPattern(settings));
			// The saved pattern goes along for the library to compare against; Settings receives
			// the result under REQ_ENTER_PATTERN.
			settings.startActivityForResult(intent, Settings.REQ_ENTER_PATTERN);
		} else {
			Intent intent = new Intent(settings, PasswordPin.class);
			// With comparePin, a matching PIN in PasswordPin opens PasswordChange instead of
			// disarming.
			intent.putExtra("comparePin", true);
			settings.startActivity(intent);
		}
	}
}
