/*
 * Detects that the SIM card differs from the one stored in AppPreferences and reports this to the
 * saved contacts. checkSimChange compares the stored and current SIM serials and builds a message
 * with device and SIM details. It switches Wi-Fi on if no network is connected, then asks
 * LocationFinder for a location. The location callback adds a map link when there is a fix, sends
 * the text by SMS if the SIM state allows, broadcasts a completion action and opens
 * SendEmailActivity with the same text. SendResultReceiver catches that broadcast and, once per
 * process, clears the mode flags and shows the pattern or PIN unlock screen.
 */
package com.obberio.antitheftalarm.monitor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.activities.PatternActivity;
import com.obberio.antitheftalarm.activities.PinActivity;
import com.obberio.antitheftalarm.activities.SendEmailActivity;
import com.obberio.antitheftalarm.alarm.AppPreferences;

import java.util.ArrayList;

public class SimChangeMonitor {
    TelephonyManager telephonyManager;

    /**
     * Static, so once any receiver has run its unlock step, later reports in the same process skip
     * it; nothing in this class resets it.
     */
    static boolean unlockPrompted;
    final AppPreferences settings;
    final Context appContext;

    static final String EMPTY = "";

    public SimChangeMonitor(Context context) {
        appContext = context;
        settings = new AppPreferences(appContext);
    }

    /**
     * Lint for missing permissions is suppressed because hasRequiredPermissions checks them first;
     * without them, nothing happens. HardwareIds is suppressed because the device ID and SIM
     * serial are read.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public void checkSimChange() {

        if (hasRequiredPermissions()) {

            telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

            final String owner = settings.getUserName();
            final String phoneNo1 = settings.getPhoneNo1();
            final String phoneNo2 = settings.getPhoneNo2();
            final String phoneNo3 = settings.getPhoneNo3();
            final String email1 = settings.getEmail1();
            final String email2 = settings.getEmail2();
            final String email3 = settings.getEmail3();
            final String simSerialNumberFromDB = settings.getSimDetails();
            final String deviceImeiNo = telephonyManager.getDeviceId();
            final String simSerialNumberCurrent = telephonyManager.getSimSerialNumber();
            final String countryIso = telephonyManager.getSimCountryIso();
            final String operator = telephonyManager.getSimOperatorName();

            final String simDetails =
                    appContext.getString(R.string.sim_device_imei_no) + " " + deviceImeiNo + "\n" +
                            appContext.getString(R.string.sim_country_iso_code) + " " + countryIso + "\n" +
                            appContext.getString(R.string.sim_operator_name) + " " + operator + "\n" +
                            appContext.getString(R.string.sim_contact_owner) + " " + owner;

            // A report goes out only when a serial was stored earlier and the current one differs
            // from it, ignoring case. A null current serial counts as different.
            if ((!TextUtils.isEmpty(simSerialNumberFromDB)) && (!simSerialNumberFromDB.equalsIgnoreCase(simSerialNumberCurrent))) {
                // The message is the detection text, then the store-link text followed by the
                // package name, then the four lines of simDetails.
                final String message = appContext.getString(R.string.sim_change_detected) + "\n" +
                        appContext.getString(R.string.play_store_link) + "com.obberio.antitheftalarm" + "\n" + simDetails;

                LocationFinder.LocationCallback locationCallback = new LocationFinder.LocationCallback() {
                    String messageBody;
                    double latitude, longitude;

                    @Override
                    public void onLocationFound(Location location) {
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();

                            // Example: a fix at 12.5, 77.25 adds a line with the map-link text
                            // followed by "12.5,77.25".
                            messageBody = message +
                                    "\n" + appContext.getString(R.string.location_map_link) +
                                    latitude + "," + longitude;
                        } else {
                            messageBody = message;
                        }

                        // Registered before the completion broadcast below, so the receiver gets
                        // it whichever SIM branch runs.
                        SendResultReceiver sendResultReceiver = new SendResultReceiver();
                        appContext.registerReceiver(sendResultReceiver, new IntentFilter(appContext.getString(R.string.send_sms_email_intent_action)));
                        // SMS is only attempted when the SIM is ready, absent or in an unknown state
                        switch (telephonyManager.getSimState()) {
                            case TelephonyManager.SIM_STATE_READY:
                            case TelephonyManager.SIM_STATE_UNKNOWN:
                            case TelephonyManager.SIM_STATE_ABSENT:
                                try {
                                    SmsManager smsManager = SmsManager.getDefault();

                                    // divideMessage splits a body longer than one SMS into parts,
                                    // which are then sent as a single multipart message.
                                    ArrayList<String> messageParts = smsManager.divideMessage(messageBody);

                                    // Without in-app billing, only the first number is used. With
                                    // it, all three numbers must be longer than four characters or
                                    // no SMS is sent; for example, a second number of "123" stops
                                    // all three.
                                    if (!settings.getAtaInAppBilling()) {
                                        if (phoneNo1 != null && phoneNo1.length() > 4) {
                                            smsManager.sendMultipartTextMessage(phoneNo1, null, messageParts, null, null);
                                        }
                                    } else {
                                        if (phoneNo1 != null && phoneNo2 != null && phoneNo3 != null
                                                && phoneNo1.length() > 4 && phoneNo2.length() > 4 && phoneNo3.length() > 4) {
                                            smsManager.sendMultipartTextMessage(phoneNo1, null, messageParts, null, null);
                                            smsManager.sendMultipartTextMessage(phoneNo2, null, messageParts, null, null);
                                            smsManager.sendMultipartTextMessage(phoneNo3, null, messageParts, null, null);
                                        }
                                    }
                                } catch (IllegalArgumentException e) {
                                    // The error is logged to Crashlytics, and the completion
                                    // broadcast below is still sent.
                                    Crashlytics.logException(e);
                                }

                                appContext.sendBroadcast(
                                        new Intent().setAction(appContext.getString(R.string.send_sms_email_intent_action))
                                );
                                break;
                            // In other SIM states, SMS is skipped but the broadcast is still sent
                            // so the unlock step runs.
                            default:
                                appContext.sendBroadcast(
                                        new Intent().setAction(appContext.getString(R.string.send_sms_email_intent_action))
                                );
                                break;
                        }

                        // Runs after the SMS step for every SIM state. The addresses are joined
                        // with ", ", and FLAG_ACTIVITY_NEW_TASK is needed because the start comes
                        // from a non-activity context.
                        appContext.startActivity(
                                new Intent(appContext, SendEmailActivity.class)
                                        .putExtra("EMAIL_IDS", email1 + ", " + email2 + ", " + email3)
                                        .putExtra("MESSAGE_DETAIL", messageBody)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                        );
                    }
                };

                // Wi-Fi is switched on only when neither Wi-Fi nor mobile data is connected.
                if (!isNetworkConnected(appContext)) {
                    WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) wifiManager.setWifiEnabled(true);
                }

                LocationFinder locationFinder = new LocationFinder();
                locationFinder.findLocation(appContext, locationCallback);
            }
        }
    }

    /**
     * Below API 23, permissions are granted at install, so this returns true; from 23 on, all four
     * runtime permissions must be granted.
     */
    private boolean hasRequiredPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return (
                    ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(appContext, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(appContext, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
            );
        }
    }

    /**
     * A non-static inner class, so it can use the enclosing monitor's appContext and settings.
     */
    public class SendResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each location result registers its own receiver, which answers once
            appContext.unregisterReceiver(this);

            // The listed codes cover success, cancellation and the SMS failure codes, so the
            // unlock step runs whether or not sending worked. Any other code leaves unlockPrompted
            // unchanged.
            switch (getResultCode()) {

                case Activity.RESULT_OK:
                case Activity.RESULT_CANCELED:
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                case SmsManager.RESULT_ERROR_NULL_PDU:
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
                    if (!unlockPrompted) {
                        // While the alarm is ringing, no unlock screen is opened here, yet
                        // unlockPrompted is still set below. Only the mode flags in preferences
                        // are cleared; no services are stopped here.
                        if (!settings.getAlarmRingingState()) {
                            settings.setChargerModeActive(false);
                            settings.setMotionModeActive(false);
                            settings.setProximityModeActive(false);

                            if (settings.getPatternState()) {
                                Intent patternIntent = new Intent("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN", null, context, PatternActivity.class);
                                patternIntent.putExtra(context.getString(R.string.put_extra_from_trigger), true);
                                patternIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(patternIntent);
                            } else {
                                Intent pinIntent = new Intent("com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN", null, context, PinActivity.class);
                                pinIntent.putExtra(context.getString(R.string.put_extra_from_trigger), true);
                                pinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(pinIntent);
                            }
                        }
                    }

                    unlockPrompted = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true if any network whose type name matches the Wi-Fi or mobile resource string,
     * ignoring case, is connected. Returns false when there is no ConnectivityManager.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiConnected = false;
        boolean isMobileConnected = false;
        if (connMgr != null) {
            for (NetworkInfo networkInfo : connMgr.getAllNetworkInfo()) {
                if (networkInfo.getTypeName().equalsIgnoreCase(context.getString(R.string.util_wifi)) && networkInfo.isConnected()) {
                    isWifiConnected = true;
                }
                if (networkInfo.getTypeName().equalsIgnoreCase(context.getString(R.string.util_mobile)) && networkInfo.isConnected()) {
                    isMobileConnected = true;
                }
            }
        }
        return isWifiConnected || isMobileConnected;
    }
}
