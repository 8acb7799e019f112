/*
 * Handles the activation-delay spinner of Settings, committing both the chosen position and its
 * millisecond value from DELAYS in one write whenever an item is selected.
 */
package com.obberio.antitheftalarm.view;

import android.view.View;
import android.widget.AdapterView;

import com.obberio.antitheftalarm.util.AppPrefs;

/**
 * Stores the activation delay's position ("actdelayVal") and its milliseconds ("activationDelay").
 */
public class ActivationDelaySelectedListener implements AdapterView.OnItemSelectedListener {
	// Settings' activation delays: 5, 10 and 15 seconds
	static final int[] DELAYS = { 5000, 10000, 15000 };
	private final Settings settings;

	public ActivationDelaySelectedListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// position indexes DELAYS directly, so the spinner must list exactly three entries in this
		// order; position 1, for example, stores 10000.
		AppPrefs.getPreferences(settings).edit().putInt("actdelayVal", position)
				.putInt("activationDelay", DELAYS[position]).commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
