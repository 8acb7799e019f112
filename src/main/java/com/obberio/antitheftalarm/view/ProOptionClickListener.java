/*
 * Unchecks a clicked check box at once and shows a short pro-only toast. Any other view gets only
 * the toast, and nothing is stored.
 */
package com.obberio.antitheftalarm.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.obberio.antitheftalarm.R;

/**
 * Options of the pro version: they stay off, with a word saying why.
 */
public class ProOptionClickListener implements View.OnClickListener {
	private final Settings settings;

	public ProOptionClickListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		if (v instanceof CheckBox) {
			((CheckBox) v).setChecked(false);
		}
		Toast.makeText(settings, R.string.str_pro_only, Toast.LENGTH_SHORT).show();
	}
}
