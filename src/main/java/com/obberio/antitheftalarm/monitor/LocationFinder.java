/*
 * Gets one location fix and hands it to a LocationCallback at most once per instance. findLocation
 * asks GPS for a single update and posts a 20 second fallback on the handler. Whichever runs first
 * cancels the other: the listener clears the handler's posts, and the fallback removes the
 * listener. If GPS is off or fine-location permission is missing, the fallback runs at once and
 * reports the passive provider's last known location, which can be null.
 */
package com.obberio.antitheftalarm.monitor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

public class LocationFinder {
    LocationManager locationManager;
    Context context;
    LocationCallback callback;
    /**
     * Stops a second delivery, since the listener and the fallback can each run after the other
     * has delivered. It is never reset, so a reused finder delivers nothing more.
     */
    boolean locationDelivered;

    /**
     * Bound to the looper of the thread that constructs the finder, so the fallback runs on that
     * thread.
     */
    final Handler handler = new Handler();

    static final String EMPTY = "";

    final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.removeUpdates(this);
                }
            } else {
                locationManager.removeUpdates(this);
            }

            // Cancels the pending fallback so it does not deliver a second, older location.
            handler.removeCallbacksAndMessages(null);
            if (!locationDelivered) {
                callback.onLocationFound(location);
                locationDelivered = true;
            }
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    /**
     * Stores the context and callback used by the listener and the fallback. If the system has no
     * LocationManager, the callback is never called.
     */
    public void findLocation(Context context, LocationCallback callback) {
        this.context = context;
        this.callback = callback;

        // Falls back to the last passively known location
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationManager.removeUpdates(locationListener);
                    }
                } else {
                    locationManager.removeUpdates(locationListener);
                }
                // Can be null when the passive provider knows no location, so callbacks must
                // accept null.
                Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (!locationDelivered) {
                    LocationFinder.this.callback.onLocationFound(location);
                    locationDelivered = true;
                }
            }
        };

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // A null looper delivers the update on the calling thread's looper.
                        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
                        // 20 * 1000L is 20,000 ms, after which the passive fallback takes over.
                        handler.postDelayed(runnable, 20 * 1000L);
                    } else {
                        handler.post(runnable);
                    }
                } else {
                    locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
                    handler.postDelayed(runnable, 20 * 1000L);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationManager.removeUpdates(locationListener);
                    }
                } else {
                    locationManager.removeUpdates(locationListener);
                }
                handler.post(runnable);
            }
        }
    }

    public abstract static class LocationCallback {
        public abstract void onLocationFound(Location location);
    }
}
