package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics, which no registry here serves: a logged exception goes to the Android
 * log instead of a crash-reporting server.
 */
public class Crashlytics {

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }
}
