package group.pals.android.lib.ui.lockpattern.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the lock pattern library's security settings (no registry here serves it): keeps
 * the saved pattern and whether patterns are saved in SharedPreferences.
 */
public class SecurityPrefs {

    private static final String AUTO_SAVE = "auto_save_pattern";
    private static final String PATTERN = "pattern";

    private SecurityPrefs() {
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("lockpattern", Context.MODE_PRIVATE);
    }

    /** Sets whether a created pattern is saved. */
    public static void setAutoSavePattern(Context context, boolean autoSave) {
        preferences(context).edit().putBoolean(AUTO_SAVE, autoSave).apply();
    }

    /** Saves the pattern, when saving is on. */
    public static void setPattern(Context context, char[] pattern) {
        // Saving waits on the auto-save flag here, while the real setPattern stores the pattern
        // whatever that flag says.
        if (preferences(context).getBoolean(AUTO_SAVE, false)) {
            preferences(context).edit().putString(PATTERN, new String(pattern)).apply();
        }
    }

    /** The saved pattern, or null. */
    public static char[] getPattern(Context context) {
        String pattern = preferences(context).getString(PATTERN, null);
        return pattern == null ? null : pattern.toCharArray();
    }
}
