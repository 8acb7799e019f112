/*
 * Handles the alarm-delay spinner of Settings, committing the chosen position and its milliseconds
 * from DELAYS together on each selection.
 */
package com.obberio.antitheftalarm.view;

import android.view.View;
import android.widget.AdapterView;

import com.obberio.antitheftalarm.util.AppPrefs;

/**
 * Stores the alarm delay's position ("delay") and its milliseconds ("delayValue").
 */
public class AlarmDelaySelectedListener implements AdapterView.OnItemSelectedListener {
	// Settings' alarm delays: 0, 5, 10 and 15 seconds
	static final int[] DELAYS = { 0, 5000, 10000, 15000 };
	private final Settings settings;

	public AlarmDelaySelectedListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner must list four entries in the order of DELAYS; position 0 stores 0 ms and
		// position 3 stores 15000.
		AppPrefs.getPreferences(settings).edit().putInt("delay", position)
				.putInt("delayValue", DELAYS[position]).commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
