/*
 * Reads the two theme flags from the default preferences. Both default to false, so until a colour
 * is picked neither theme reports as chosen.
 */
package com.obberio.antitheftalarm.util;

import android.content.Context;

/**
 * The older screens' colour theme: green (GREENIE) or blue (BLUIE), as the colour picker stored it.
 */
public class ThemeUtils {

	public static boolean isGreenTheme(Context context) {
		return AppPrefs.getPreferences(context).getBoolean("GREENIE", false);
	}

	public static boolean isBlueTheme(Context context) {
		return AppPrefs.getPreferences(context).getBoolean("BLUIE", false);
	}
}
