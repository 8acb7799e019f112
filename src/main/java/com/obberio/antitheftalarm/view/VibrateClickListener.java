/*
 * Hands the Settings screen and the "vibration" key to CheckBoxPreferenceListener, which does all
 * the work.
 */
package com.obberio.antitheftalarm.view;

/**
 * Vibration with the alarm.
 */
public class VibrateClickListener extends CheckBoxPreferenceListener {

	public VibrateClickListener(Settings settings) {
		super(settings, "vibration");
	}
}
