/*
 * Commits a clicked check box's new checked state under the key given at construction. The clicked
 * view must be a CheckBox for the cast to hold.
 */
package com.obberio.antitheftalarm.view;

import android.view.View;
import android.widget.CheckBox;

import com.obberio.antitheftalarm.util.AppPrefs;

/**
 * Stores a settings check box under its key.
 */
class CheckBoxPreferenceListener implements View.OnClickListener {
	private final Settings settings;
	private final String key;

	CheckBoxPreferenceListener(Settings settings, String key) {
		this.settings = settings;
		this.key = key;
	}

	@Override
	public void onClick(View v) {
		AppPrefs.getPreferences(settings).edit().putBoolean(key, ((CheckBox) v).isChecked()).commit();
	}
}
