package group.pals.android.lib.ui.lockpattern.prefs;

import android.content.Context;

/**
 * Stand-in for the lock pattern library's display settings (no registry here serves it): keeps
 * the pattern screen's stealth mode flag.
 */
public class DisplayPrefs {

    static final String STEALTH_MODE = "stealth_mode";

    private DisplayPrefs() {
    }

    public static void setStealthMode(Context context, boolean stealthMode) {
        // Only stored; the stub screen never hides the path as stealth mode does.
        SecurityPrefs.preferences(context).edit().putBoolean(STEALTH_MODE, stealthMode).apply();
    }
}
