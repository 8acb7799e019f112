/*
 * Static helpers that shape the Robolectric device and read back what the app did. Network state
 * goes into the shadow ConnectivityManager, and the main looper runs only when a test drains or
 * advances it. Started activities and services are taken from the shadow application's queues.
 * owner() resets the shared sign-in and billing singletons before writing the app's preferences.
 */
package com.obberio.antitheftalarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.google.firebase.auth.FirebaseAuth;
import com.obberio.antitheftalarm.alarm.AppPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Device state that Robolectric leaves unlike a device's, set up for the tests.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Wi-Fi connected or not, and mobile data off, named as the platform names them. */
    public static void network(boolean wifiConnected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", wifiConnected));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
    }

    private static NetworkInfo networkInfo(int type, String name, boolean connected) {
        // Marked available even when disconnected, with subtype 0; the detailed state and the
        // plain state always agree, both CONNECTED or both DISCONNECTED.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // getTypeName() reads this private field, and NetworkInfo has no setter for it, hence
        // reflection.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Runs what the main looper has due. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by the given time. */
    public static void idleFor(long millis) {
        // Moves the paused looper's clock and runs what falls due: idleFor(3000) runs a task
        // posted with a 2000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for a timer thread to finish the activity, running the main looper meanwhile. */
    public static void waitUntilFinishing(Activity activity) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s; on timeout it just returns, so the test must
        // check isFinishing() itself. Idling each round runs what the other thread posted to the
        // main thread.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Waits for a timer thread to start an activity, and returns it. */
    public static Intent waitForStartedActivity() throws InterruptedException {
        Intent started = nextStartedActivity();
        // Same 5 s bound, returning null if nothing started; unlike waitUntilFinishing it never
        // runs the main looper in between.
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            started = nextStartedActivity();
        }
        return started;
    }

    /** The owner as the app knows him after the first start: licence agreed, signed in, offline. */
    public static AppPreferences owner() {
        // Both Wi-Fi and mobile data disconnected.
        network(false);
        FirebaseAuth.getInstance().signIn();
        // Clears SKUs left owned by an earlier markOwned, so the owner starts unpaid.
        InAppBillingService.reset();
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setEulaState(true);
        return prefs;
    }

    /** The next activity that the app started. */
    public static Intent nextStartedActivity() {
        // Takes the intent off the queue, oldest first; null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next service that the app started. */
    public static Intent nextStartedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }
}
