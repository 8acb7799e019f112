/*
 * Hands every click to Settings.showColorPicker; the picker's own listeners store the chosen
 * theme.
 */
package com.obberio.antitheftalarm.view;

import android.view.View;

/**
 * Opens the theme colour picker.
 */
public class SettingsChangeLabelListener implements View.OnClickListener {
	private final Settings settings;

	public SettingsChangeLabelListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		settings.showColorPicker();
	}
}
