package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics tracker that view/HomePage reports its start and stop to (an
 * analytics service, not rebuilt here). It records the activities that have started and not yet
 * stopped.
 */
public class EasyTracker {

    private static final EasyTracker instance = new EasyTracker();

    private final List<Activity> started = new ArrayList<>();

    /**
     * Ignores the context, which the real tracker uses to load its settings.
     */
    public static EasyTracker getInstance(Context context) {
        return instance;
    }

    public void activityStart(Activity activity) {
        started.add(activity);
    }

    public void activityStop(Activity activity) {
        started.remove(activity);
    }
}
