package group.pals.android.lib.ui.lockpattern.b;

import android.content.Context;

/**
 * Stand-in for the lock pattern library's display settings (no registry here serves it): keeps
 * the pattern screen's stealth mode flag.
 */
public class a {

    static final String STEALTH_MODE = "stealth_mode";

    private a() {
    }

    /** Sets stealth mode. */
    public static void a(Context context, boolean stealthMode) {
        c.preferences(context).edit().putBoolean(STEALTH_MODE, stealthMode).apply();
    }
}
