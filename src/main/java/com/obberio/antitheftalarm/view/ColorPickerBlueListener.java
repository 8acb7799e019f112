/*
 * Passes green as false, so a click stores BLUIE true and GREENIE false.
 */
package com.obberio.antitheftalarm.view;

import android.app.Dialog;

/**
 * Picks the blue theme.
 */
public class ColorPickerBlueListener extends ColorPickerListener {

	public ColorPickerBlueListener(Settings settings, Dialog dialog) {
		super(settings, dialog, false);
	}
}
