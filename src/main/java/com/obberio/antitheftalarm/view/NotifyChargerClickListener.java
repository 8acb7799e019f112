/*
 * Stores its check box's state under the "notification" key through CheckBoxPreferenceListener.
 */
package com.obberio.antitheftalarm.view;

/**
 * The notification when the charger is connected.
 */
public class NotifyChargerClickListener extends CheckBoxPreferenceListener {

	public NotifyChargerClickListener(Settings settings) {
		super(settings, "notification");
	}
}
