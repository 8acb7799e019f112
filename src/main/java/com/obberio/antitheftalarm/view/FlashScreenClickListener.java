/*
 * Stores its check box's state under "FlashScreen" through CheckBoxPreferenceListener.
 */
package com.obberio.antitheftalarm.view;

/**
 * The flashing screen with the alarm.
 */
public class FlashScreenClickListener extends CheckBoxPreferenceListener {

	public FlashScreenClickListener(Settings settings) {
		super(settings, "FlashScreen");
	}
}
