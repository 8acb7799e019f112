/*
 * Handles the ringtone spinner of Settings. Each selection overwrites both keys in a single
 * commit.
 */
package com.obberio.antitheftalarm.view;

import android.view.View;
import android.widget.AdapterView;

import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.util.AppPrefs;

/**
 * Stores the alarm sound's position ("sound") and its tone ("Tvalue"), which GlobalVar creates its
 * player with.
 */
public class RingtoneSelectedListener implements AdapterView.OnItemSelectedListener {
	// The tones of Settings' ringtones, in the same order
	static final int[] TONES = { R.raw.siren_noise, R.raw.whoop, R.raw.fire_engine,
			R.raw.alarm1, R.raw.car_alarm, R.raw.bomb_siren, R.raw.intruder_alert };
	private final Settings settings;

	public RingtoneSelectedListener(Settings settings, String[] ringtones) {
		this.settings = settings;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// position indexes TONES, so the spinner must list its seven tones in the same order;
		// position 1, for example, stores R.raw.whoop.
		AppPrefs.getPreferences(settings).edit().putInt("sound", position)
				.putInt("Tvalue", TONES[position]).commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
