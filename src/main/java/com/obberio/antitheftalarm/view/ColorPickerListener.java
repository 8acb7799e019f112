/*
 * Writes the two theme flags as opposites in one commit, so exactly one is true after any pick. It
 * then has Settings reapply its styles and dismisses the picker.
 */
package com.obberio.antitheftalarm.view;

import android.app.Dialog;
import android.view.View;

import com.obberio.antitheftalarm.util.AppPrefs;

/**
 * Stores the picked theme, restyles Settings and closes the picker.
 */
class ColorPickerListener implements View.OnClickListener {
	private final Settings settings;
	private final Dialog dialog;
	private final boolean green;

	ColorPickerListener(Settings settings, Dialog dialog, boolean green) {
		this.settings = settings;
		this.dialog = dialog;
		this.green = green;
	}

	@Override
	public void onClick(View v) {
		AppPrefs.getPreferences(settings).edit().putBoolean("GREENIE", green)
				.putBoolean("BLUIE", !green).commit();
		settings.applyThemeStyles();
		dialog.dismiss();
	}
}
