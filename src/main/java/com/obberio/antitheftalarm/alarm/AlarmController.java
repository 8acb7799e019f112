package com.obberio.antitheftalarm.alarm;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obberio.antitheftalarm.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings({"deprecation", "RedundantCast", "ResultOfMethodCallIgnored"})
public class AlarmController {
    // With no arguments the Handler binds to the Looper of the thread that first initializes this
    // class, and all blink callbacks run on that thread.
    static final Handler handler = new Handler();
    static final String TAG = "AlarmController";
    // Odd values turn the torch on and even values turn it off, so at 100 ms per tick one on/off
    // cycle takes 200 ms.
    static int blinkCount = 0;
    static Camera camera;
    static Camera.Parameters cameraParameters;
    private static AudioManager audioManager;
    private static MediaPlayer mediaPlayer;
    private static Vibrator vibrator;
    private static Runnable flashRunnable;
    private static TorchBlinker torchController;


    private AlarmController() {
    }

    //play alarm siren
    public static void playAlarm(final Context c) {
        // Get an instance of AppPreferences and retrieve alarm ringing status flag
        final AppPreferences appPreferences = new AppPreferences(c);
        // The flag is kept in preferences, so a second call while the alarm is ringing returns
        // without creating another player. Only stopAlarm clears it.
        boolean alarmRinging = appPreferences.getAlarmRingingState();

        // If no alarm is being played currently, set raised flag and start alarm immediately.
        if (!alarmRinging) {
            // The flag is set before any hardware is started, so a failure further down still
            // leaves the alarm marked as ringing.
            appPreferences.setAlarmRingingState(true);

            //if screen flash enabled, flash the screen
            if (appPreferences.getFlashScreenState()) {
                // canUseFlash returns true only for this exact request code. Any other value turns
                // the flash off.
                if (canUseFlash(17486, c)) {
                    //api 23 and above can support torch permission
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The instance is kept in a static field so that stopAlarm can stop the
                        // same blinker.
                        torchController = new TorchBlinker();
                        torchController.startBlinking(c);
                    }
                    //below API 23 doesn't support permission thereby runtime permission not required anymore
                    else {
                        startFlashBlinking();
                    }
                }
            }
            // Max out the music stream volume and route it to the speaker
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);

            if (audioManager != null) {
                // FLAG_REMOVE_SOUND_AND_VIBRATE keeps the volume change itself from making a sound
                // or vibrating.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setBluetoothScoOn(false);
            }

            /*
             * Forces media audio to the speaker when a headset is connected, using the hidden
             * AudioSystem.setForceUse(int usage, int config), which is reached through reflection.
             */
            try {
                if (appPreferences.getHeadsetConnected()) {
                    final Class<?> audioSystem = Class
                            .forName("android.media.AudioSystem");
                    final Method setForceUse = audioSystem.getMethod(
                            "setForceUse", Integer.TYPE, Integer.TYPE);
                    // stopAlarm makes the same call with 0 as the second argument to undo this
                    // routing. The two calls must stay paired.
                    setForceUse.invoke(null, 1, 1);
                }
            } catch (InvocationTargetException | IllegalArgumentException | IllegalAccessException |
                    SecurityException | NullPointerException | NoSuchMethodException |
                    ClassNotFoundException | LinkageError e) {
                // Failures are only logged, so the siren still plays on devices where the hidden
                // method is missing.
                Crashlytics.logException(e);
            }
            // Create a new MediaPlayer instance with the selected tone resource.
            mediaPlayer = MediaPlayer.create(c, appPreferences.getToneResource());

            if (null != mediaPlayer) {
                if (!mediaPlayer.isPlaying()) {
                    // Set the looping mode for the MediaPlayer to TRUE.
                    mediaPlayer.setLooping(true);
                    // The partial wake lock keeps the CPU running during playback while the screen
                    // is off.
                    mediaPlayer.setWakeMode(c, PowerManager.PARTIAL_WAKE_LOCK);
                    mediaPlayer.start();
                }
            }
            // Start the vibrator after starting the MediaPlayer if the vibration is enabled.
            if (appPreferences.getVibrationState()) {
                vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
                if (null != vibrator) {
                    // Pattern values are in milliseconds, starting with the delay before the first
                    // pulse. One pass takes 3 × 1250 = 3750 ms, and repeat index 0 loops it until
                    // cancel().
                    long[] pattern = {500, 250, 250, 250, 500, 250, 250, 250, 500, 250, 250, 250};
                    // The amplitudes must match the pattern one for one and stay within 0–255,
                    // where 0 means off.
                    int[] amplitude = {255, 128, 0, 128, 255, 128, 0, 128, 255, 128, 0, 128};

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitude, 0));
                    } else {
                        vibrator.vibrate(pattern, 0);
                    }
                }
            }
        }
    }

    //stop alarm siren
    public static void stopAlarm(final Context c) {
        // Get an instance of AppPreferences and increment the pro dialog count
        final AppPreferences appPreferences = new AppPreferences(c);
        // The count goes up on every stop, even when no alarm was ringing.
        appPreferences.setProDialogCount(appPreferences.getProDialogCount() + 1);

        // mark alarm as not ringing just after incrementing the count.
        appPreferences.setAlarmRingingState(false);

        //disable screen flash
        if (appPreferences.getFlashScreenState()) {
            if (canUseFlash(17486, c)) {
                // On API 23 and above without a TorchBlinker, this falls through to the legacy
                // camera path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && torchController != null) {
                    torchController.stopBlinking();
                } else {
                    if (null != camera) {
                        // The callbacks are removed before release so the runnable cannot call
                        // setParameters on a released camera.
                        handler.removeCallbacks(flashRunnable);
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                }
            }
        }
        if (audioManager != null)
            audioManager.setSpeakerphoneOn(false);

        try {
            if (appPreferences.getHeadsetConnected())
            /*
             * Clears the forced media routing through the hidden
             * AudioSystem.setForceUse(int usage, int config), which is reached through reflection.
             */
            {
                Class<?> audioSystem = Class.forName("android.media.AudioSystem");
                Method setForceUse = audioSystem.getMethod("setForceUse", Integer.TYPE, Integer.TYPE);
                setForceUse.invoke(null, 1, 0);
            }
        } catch (InvocationTargetException | IllegalArgumentException | IllegalAccessException |
                SecurityException | NullPointerException | NoSuchMethodException |
                ClassNotFoundException | LinkageError e) {
            Crashlytics.logException(e);
        }
        // Release the player, playing or not, once.
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Stop the vibrator after stopping the MediaPlayer.
        if (null != vibrator) {
            vibrator.cancel();
        }

    }

    private static void startFlashBlinking() {
        try {
            //open a camera service using the camera obj
            camera = Camera.open();

            if (camera != null) {
                //create runnable obj, implement and run the torch blink
                flashRunnable = new Runnable() {

                    @Override
                    public void run() {
                        blinkCount++;
                        // The runnable reposts itself before toggling, so it keeps ticking every
                        // 100 ms until removeCallbacks is called.
                        handler.postDelayed(this, 100);
                        if ((blinkCount % 2) != 0) {
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(cameraParameters);

                        } else {
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(cameraParameters);
                        }
                    }
                };

                //get the camera parameters to setup parameter object
                cameraParameters = camera.getParameters();

                //if we find torch available
                if (cameraParameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    //start the camera preview and start the flicker thread
                    camera.startPreview();
                    handler.post(flashRunnable);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    //method to check if we have connectivity
    public static boolean isNetworkConnected(final Context c) {
        //get the connectivity manager object to check all available network on the device
        final ConnectivityManager connManager = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifiConnected = false;
        boolean mobileConnected = false;
        // Check all networks the connectivity manager reports
        if (connManager != null)
            for (final NetworkInfo anInfo : connManager.getAllNetworkInfo()) {
                // Type names are compared, case-insensitively, against string resources. If these
                // resources do not match the platform names, the result is always false.
                if (anInfo.getTypeName().equalsIgnoreCase(c.getString(R.string.util_wifi))) {
                    if (anInfo.isConnected()) {
                        wifiConnected = true;
                    }
                }
                if (anInfo.getTypeName().equalsIgnoreCase(c.getString(R.string.util_mobile))) {
                    if (anInfo.isConnected()) {
                        mobileConnected = true;
                    }
                }
            }
        // True if either Wi-Fi or mobile data is connected. It is false when no
        // ConnectivityManager is available.
        return wifiConnected || mobileConnected;
    }

    public static InterstitialAd createInterstitialAd(Context context) {
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        return ad;
    }

    public static AdView loadBannerAd(Context context, RelativeLayout layout) {
        AdView ad = new AdView(context);
        ad.setAdSize(AdSize.SMART_BANNER);
        ad.setAdUnitId(context.getString(R.string.banner_ad_unit_id));
        // The view is attached to the layout before the ad request is made.
        layout.addView(ad);

        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A location is attached only below API 23 or when fine location permission has been
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ad.loadAd(new AdRequest.Builder().build());
        } else {
            if (locationManager != null)
                ad.loadAd(new AdRequest.Builder().setLocation(locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)).build());
            else
                ad.loadAd(new AdRequest.Builder().build());
        }
        return ad;
    }

    /**
     * Shows a banner ad to free users who are online, as SettingsActivity does. The banner and its
     * border are hidden when no ad is shown.
     */
    public static void showBannerAd(Context context, final RelativeLayout banner, final View border) {
        if (!isNetworkConnected(context) || new AppPreferences(context).getAtaInAppBilling() || isEmulator()) {
            banner.setVisibility(View.GONE);
            border.setVisibility(View.GONE);
            return;
        }
        loadBannerAd(context, banner).setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                banner.setVisibility(View.GONE);
                border.setVisibility(View.GONE);
            }
        });
    }

    public static boolean isEmulator() {
        // Only these three device names count as an emulator. The match is exact and ignores case.
        return Build.DEVICE.equalsIgnoreCase("generic_x86") ||
                Build.DEVICE.equalsIgnoreCase("generic_x86_64") ||
                Build.DEVICE.equalsIgnoreCase("vbox86p");
    }

    //checks if the device has a camera flash and, on API 23 and above, the camera permission
    @SuppressWarnings("UnnecessaryLocalVariable")
    private static boolean canUseFlash(int requestCode, Context ctx) {
        boolean result = false;

        switch (requestCode) {
            case 17486:
                // Below API 23 the camera permission is granted at install, so only the flash
                // feature is checked.
                result = ctx.getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && (
                        android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M || android.support.v4.content.ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                );
                break;
        }
        return result;
    }
}
