package com.google.a.a.a;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics tracker that view/HomePage reports its start and stop to (an
 * analytics service, not rebuilt here). It records the activities that have started and not yet
 * stopped.
 */
public class p {

    private static final p instance = new p();

    private final List<Activity> started = new ArrayList<>();

    public static p a(Context context) {
        return instance;
    }

    /** Activity start. */
    public void a(Activity activity) {
        started.add(activity);
    }

    /** Activity stop. */
    public void b(Activity activity) {
        started.remove(activity);
    }
}
