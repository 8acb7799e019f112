/*
 * Starts and stops three background monitoring services (charger, motion, proximity) and pauses
 * and restores them around incoming phone calls. Each service is paired with its own partial wake
 * lock, so the CPU keeps running while that service is active. All state is static: the wake locks
 * are created on the first start call and reused, and the phone-state listener keeps the call
 * flags. When a call rings, the listener reads the mode flags from AppPreferences, stops the
 * matching services and records which combination was on. When the call ends, it opens the unlock
 * screen if a ringing alarm was silenced, and sends a local broadcast asking for the paused modes
 * to be turned back on.
 */
package com.obberio.antitheftalarm.monitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.activities.PatternActivity;
import com.obberio.antitheftalarm.activities.PinActivity;
import com.obberio.antitheftalarm.alarm.AppPreferences;
import com.obberio.antitheftalarm.services.ChargerService;
import com.obberio.antitheftalarm.services.MotionService;
import com.obberio.antitheftalarm.services.ProximityService;

/**
 * Holds only static members; the private constructor below prevents instances.
 */
public class AlarmController {
    // One wake lock a mode, so that stopping one mode leaves the others' held
    private static PowerManager.WakeLock chargerWakeLock, motionWakeLock, proximityWakeLock;
    private static TelephonyManager telephonyManager;
    private static PhoneStateListener phoneStateListener;
    private static AppPreferences settings;
    /**
     * The ringing branch of the call listener sets these flags, and the idle branch reads and
     * clears them. They are package-private, so other classes in this package can also read or
     * change them.
     */
    static boolean activateModesAfterCall, unlockAfterCall;

    static final String EMPTY = "";

    private AlarmController() {

    }

    /**
     * Acquires the charger wake lock before starting ChargerService. The lock is built only once,
     * and later calls acquire it only when it is not held. This keeps the reference-counted lock
     * at a single hold, so one release in stopChargerService frees it. If PowerManager is
     * unavailable, the service still starts but without a lock. The lint warning is suppressed
     * because acquire takes no timeout, so the lock lasts until the stop method releases it.
     */
    @SuppressLint("WakelockTimeout")
    public static void startChargerService(Context context) {
        if (chargerWakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                chargerWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getString(R.string.partial_wake_lock));
            }

            if (chargerWakeLock != null) {
                chargerWakeLock.acquire();
            }
        } else if (!chargerWakeLock.isHeld()) {
            chargerWakeLock.acquire();
        }

        Intent chargerServiceIntent = new Intent(context, ChargerService.class);
        context.startService(chargerServiceIntent);
    }

    /**
     * Stops the service, then releases the lock only if it is held. Releasing a lock that is not
     * held throws, so a second stop, or a stop with no earlier start, must skip the release.
     */
    public static void stopChargerService(Context context) {
        Intent stopChargerService = new Intent(context, ChargerService.class);
        context.stopService(stopChargerService);

        if (chargerWakeLock != null && chargerWakeLock.isHeld()) {
            chargerWakeLock.release();
        }
    }

    /**
     * Same pattern as the charger mode, with a separate lock so motion can start and stop on its
     * own.
     */
    @SuppressLint("WakelockTimeout")
    public static void startMotionService(Context context) {
        if (motionWakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                motionWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getString(R.string.partial_wake_lock));
            }

            if (motionWakeLock != null) {
                motionWakeLock.acquire();
            }
        } else if (!motionWakeLock.isHeld()) {
            motionWakeLock.acquire();
        }

        Intent motionServiceIntent = new Intent(context, MotionService.class);
        context.startService(motionServiceIntent);
    }

    /**
     * Releases only the motion lock; the other modes' locks are untouched.
     */
    public static void stopMotionService(Context context) {
        Intent stopMotionService = new Intent(context, MotionService.class);
        context.stopService(stopMotionService);

        if (motionWakeLock != null && motionWakeLock.isHeld()) {
            motionWakeLock.release();
        }
    }

    /**
     * Same pattern as the charger mode, with the proximity service and its own lock.
     */
    @SuppressLint("WakelockTimeout")
    public static void startProximityService(Context context) {
        if (proximityWakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                proximityWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getString(R.string.partial_wake_lock));
            }

            if (proximityWakeLock != null) {
                proximityWakeLock.acquire();
            }
        } else if (!proximityWakeLock.isHeld()) {
            proximityWakeLock.acquire();
        }

        Intent proximityServiceIntent = new Intent(context, ProximityService.class);
        context.startService(proximityServiceIntent);
    }

    /**
     * Releases only the proximity lock; the other modes' locks are untouched.
     */
    public static void stopProximityService(Context context) {
        Intent stopProximityService = new Intent(context, ProximityService.class);
        context.stopService(stopProximityService);

        if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
            proximityWakeLock.release();
        }
    }

    /**
     * Builds a fresh AppPreferences and a listener bound to the given context, then registers the
     * listener for call-state changes. If no TelephonyManager is available, nothing is registered
     * and calls do not affect the modes.
     */
    public static void registerPhoneStateListener(final Context context) {
        settings = new AppPreferences(context);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    // If a call arrives while the alarm is sounding, the alarm is silenced and its
                    // screen closed instead of pausing modes. unlockAfterCall then makes the idle
                    // branch ask for the pattern or PIN once the call ends.
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        if (settings.getAlarmRingingState()) {
                            activateModesAfterCall = false;
                            unlockAfterCall = true;
                            // Fully qualified because a different class with the same simple name
                            // lives in the alarm package.
                            com.obberio.antitheftalarm.alarm.AlarmController.stopAlarm(context);
                            context.sendBroadcast(new Intent("com.obberio.antitheftalarm.action.FINISH_ALARM_ACTIVITY"));
                            return;
                        } else {
                            // Pause the active modes during the call and remember which ones were on
                            activateModesAfterCall = true;
                            // activateModesAfterCall is set above even when none of these tests
                            // match, so idle still sends the reactivation broadcast. Combinations
                            // are tested from all three modes down to single ones, so the first
                            // match is the most specific. Example: charger and proximity on with
                            // motion off fails the first two tests and matches the third, which
                            // stores 5 and stops those two services. The codes are: 1 charger, 2
                            // motion, 3 proximity, 4 charger and motion, 5 charger and proximity,
                            // 6 motion and proximity, 7 all three.
                            if (settings.getChargerModeActive() && settings.getMotionModeActive() && settings.getProximityModeActive()) {
                                settings.setActivatedMode(7);
                                settings.setChargerModeActive(false);
                                settings.setMotionModeActive(false);
                                settings.setProximityModeActive(false);

                                stopChargerService(context);
                                stopMotionService(context);
                                stopProximityService(context);
                                return;
                            } else if (settings.getChargerModeActive() && settings.getMotionModeActive()) {
                                settings.setActivatedMode(4);
                                settings.setChargerModeActive(false);
                                settings.setMotionModeActive(false);

                                stopChargerService(context);
                                stopMotionService(context);
                                return;
                            } else if (settings.getChargerModeActive() && settings.getProximityModeActive()) {
                                settings.setActivatedMode(5);
                                settings.setChargerModeActive(false);
                                settings.setProximityModeActive(false);

                                stopChargerService(context);
                                stopProximityService(context);
                                return;
                            } else if (settings.getMotionModeActive() && settings.getProximityModeActive()) {
                                settings.setActivatedMode(6);
                                settings.setMotionModeActive(false);
                                settings.setProximityModeActive(false);

                                stopMotionService(context);
                                stopProximityService(context);
                                return;
                            } else if (settings.getChargerModeActive()) {
                                settings.setActivatedMode(1);
                                settings.setChargerModeActive(false);

                                stopChargerService(context);
                                return;
                            } else if (settings.getMotionModeActive()) {
                                settings.setActivatedMode(2);
                                settings.setMotionModeActive(false);

                                stopMotionService(context);
                                return;
                            } else if (settings.getProximityModeActive()) {
                                settings.setActivatedMode(3);
                                settings.setProximityModeActive(false);

                                stopProximityService(context);
                                return;
                            }
                        }
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        // On idle, the unlock prompt is handled first: the pattern screen if a
                        // pattern is set, the PIN screen otherwise. The flag is then cleared so a
                        // later idle does not prompt again. Off-hook is handled by neither branch,
                        // so modes stay paused for the whole call.
                        if (unlockAfterCall) {
                            if (settings.getPatternState()) {
                                Intent patternIntent = new Intent("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN", null, context, PatternActivity.class);
                                patternIntent.putExtra(context.getString(R.string.put_extra_from_trigger), true);
                                context.startActivity(patternIntent);
                            } else {
                                Intent pinIntent = new Intent("com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN", null, context, PinActivity.class);
                                pinIntent.putExtra(context.getString(R.string.put_extra_from_trigger), true);
                                context.startActivity(pinIntent);
                            }

                            unlockAfterCall = false;
                        }

                        // The flag is cleared before sending, so each paused call produces one
                        // reactivation broadcast. The broadcast is local, so only receivers
                        // registered in this app's process get it.
                        if (activateModesAfterCall) {
                            activateModesAfterCall = false;
                            LocalBroadcastManager
                                    .getInstance(context)
                                    .sendBroadcast(new Intent("com.obberio.antitheftalarm.action.MainActivity.ACTIVATE_MODES_AFTER_CALL"));

                        }
                    }
                    // Reached only in cases that did not return early above.
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
