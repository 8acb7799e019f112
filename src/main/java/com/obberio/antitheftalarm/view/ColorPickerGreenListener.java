/*
 * Passes green as true, so a click stores GREENIE true and BLUIE false.
 */
package com.obberio.antitheftalarm.view;

import android.app.Dialog;

/**
 * Picks the green theme.
 */
public class ColorPickerGreenListener extends ColorPickerListener {

	public ColorPickerGreenListener(Settings settings, Dialog dialog) {
		super(settings, dialog, true);
	}
}
