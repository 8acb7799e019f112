package com.obberio.antitheftalarm.activities;

import android.Manifest;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.alarm.AlarmController;
import com.obberio.antitheftalarm.alarm.AppPreferences;
import com.obberio.antitheftalarm.iab.IabBroadcastReceiver;
import com.obberio.antitheftalarm.iab.IabHelper;
import com.obberio.antitheftalarm.iab.IabResult;
import com.obberio.antitheftalarm.iab.Inventory;
import com.obberio.antitheftalarm.iab.Purchase;

/**
 * {@link SettingsActivity} is responsible for handling end user choices and
 * preferences. It also takes care of In-App Billing and Ads set to display
 * on specific instances.
 */

public class SettingsActivity extends AppCompatActivity implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        IabBroadcastReceiver.IabBroadcastListener {

    /**
     * For debugging purposes
     */
    static final String TAG = "SettingsActivity";
    // Labels for alarm grace time options
    private String[] alarmGraceLabels;
    // Labels for mode grace time options
    private String[] modeGraceLabels;
    // Labels for sensitivity options
    private String[] sensitivityLabels;
    // For playing alarm sounds
    MediaPlayer mediaPlayer;
    // Deals with premium upgrade
    IabHelper iabHelper;
    // For broadcasting any purchase-related changes
    IabBroadcastReceiver purchaseReceiver;
    // A flag to indicate whether our In App Billing is ready or not
    boolean billingReady;
    // Labels for alarm tone options
    private String[] alarmTones;
    // Preference handler
    private AppPreferences prefs;
    // Completes the in-app purchase of premium upgrade
    private final IabHelper.OnPurchaseFinishedListener purchaseFinishedListener = new IabHelper
            .OnPurchaseFinishedListener() {

        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            // A null helper means billing was disposed, so no premium change is made.
            if (iabHelper == null) return;
            // The result is checked before purchase is dereferenced, so this order must stay.
            if (result.isFailure()) return;
            // The SKU compare ignores case and must match the SKU passed to launchPurchaseFlow.
            if (purchase.getSku().equalsIgnoreCase("com.obberio.antitheftalarm.gopro")) {
                unlockPremium();
            }
        }
    };
    // Listens for purchased premium upgrade
    final IabHelper.QueryInventoryFinishedListener inventoryListener = new
            IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Inventory is checked for null before result is read.
            if (inventory == null) return;
            if (iabHelper == null) return;
            if (result.isFailure()) return;

            // Owning the same SKU used in launchPurchaseFlow unlocks premium.
            if (inventory.getPurchase("com.obberio.antitheftalarm.gopro") != null) {
                unlockPremium();
            }
        }
    };

    @BindView(R.id.ll_settings_purchase_banner)
    LinearLayout mLlPurchaseBanner;
    @BindView(R.id.rl_settings_smart_banner)
    RelativeLayout mRlSmartBanner;
    @BindView(R.id.view_settings_ad_border)
    View mViewAdBorder;
    @BindView(R.id.tv_settings_alarm_tone)
    TextView mSelectedAlarm;
    @BindView(R.id.tv_settings_alarm_grace)
    TextView mTextAlarmGrace;
    @BindView(R.id.tv_settings_mode_grace)
    TextView mTextModeGrace;
    @BindView(R.id.tv_settings_sensitivity)
    TextView mSelectedSensitivity;
    @BindView(R.id.cbox_settings_notify_charger)
    CheckBox mCbNotifyCharger;
    @BindView(R.id.cbox_settings_auto_charger)
    CheckBox mCbAutoCharger;
    @BindView(R.id.cbox_settings_phone_vibrate)
    CheckBox mCbVibrate;
    @BindView(R.id.cbox_settings_flashing_screen)
    CheckBox mCbFlashScreen;
    @BindView(R.id.ll_settings_faq)
    LinearLayout faq;
    @BindView(R.id.ll_settings_translate)
    LinearLayout translate;
    @BindView(R.id.ll_settings_sensitivity)
    LinearLayout changeSensitivity;
    @BindView(R.id.ll_settings_contact_dev)
    LinearLayout contactDevelopers;
    @BindView(R.id.toolbar_settings)
    Toolbar toolbar;
    @BindView(R.id.ll_settings_privacy)
    LinearLayout privacy;
    @BindView(R.id.ll_settings_mode_grace)
    LinearLayout mModeGrace;
    @BindView(R.id.ll_settings_alarm_tone)
    LinearLayout changeAlarmTone;
    @BindView(R.id.ll_settings_alarm_grace)
    LinearLayout mAlarmGrace;
    @BindView(R.id.ll_settings_change_password)
    LinearLayout changePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ButterKnife.bind(this);

        initViews();
        // setupAds reads prefs, so it must run after initViews has created them. onResume relies
        // on the same order.
        setupAds();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cancel the charger notification. If the user declined it there,
        // also turn the notify charger setting off
        NotificationManager manager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // Cancelling an id with no visible notification has no effect, so this runs on every
            // resume without a check.
            manager.cancel(758432784);
        }
        // A missing extra yields the default -1, which never matches, so only an intent carrying
        // this exact value turns the setting off. getIntent() keeps returning the starting intent,
        // so this check runs on every resume.
        if (getIntent().getIntExtra("NotificationDisagree", -1) == 517624753) {
            prefs.setChargerNotify(false);
            mCbNotifyCharger.setChecked(false);
        }

        // Unlock premium features if the upgrade is already owned. Otherwise set up
        // In-App Billing if the device is connected to the internet
        if (!prefs.getAtaInAppBilling()) {
            // Billing is started only when online at resume time. While it is not ready, the
            // purchase banner and the auto-charger purchase only show the no-internet toast.
            if (AlarmController.isNetworkConnected(this)) {
                setupBilling();
            }
        } else {
            // Here the premium state comes from preferences alone, and no inventory query is made.
            unlockPremium();
        }
    }

    /**
     * Handles clicks from all click events under this context (i.e. Settings)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**
             * Purchase banner button clicked.. Open in-app purchase window only if billing
             * is ready and the device is connected to the internet
             */
            case R.id.ll_settings_purchase_banner:
                // All three conditions share the no-internet toast, including billing not yet set
                // up and a disposed helper.
                if (!billingReady || !AlarmController.isNetworkConnected(this) || iabHelper == null) {
                    Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    break;
                }
                // 47651 is the same request code used by the auto-charger purchase path.
                try {
                    // Launch Google Play's premium upgrade purchase page
                    iabHelper.launchPurchaseFlow(this, "com.obberio.antitheftalarm.gopro",
                            47651, purchaseFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // If another async billing operation such as the inventory query is still
                    // running, launchPurchaseFlow throws. The error is logged and no purchase page
                    // opens.
                    Crashlytics.logException(e);
                }
                break;
            /**
             * User offers to help with translation. Open translation mail dialog.
             */
            case R.id.ll_settings_translate:
                // Show message to inform user
                showTranslateDialog();
                break;
            /**
             * User wants to contact the developers. Open contact mail dialog.
             */
            case R.id.ll_settings_contact_dev:
                showContactDialog();
                break;
            /**
             * User has clicked on the {@link #privacy} link. Open WebPrivacyPolicyActivity on
             * API 24 and lower, but don't open anything if not connected to internet
             */
            case R.id.ll_settings_privacy:
                // Both privacy paths need a connection. API 24 and lower show the policy in
                // WebPrivacyPolicyActivity, and newer versions hand the URL to a browser.
                if (!AlarmController.isNetworkConnected(this)) {
                    Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    break;
                }
                // Load WebPrivacyPolicyActivity if API is 24 or lower.. else open browser
                if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                    startActivity(new Intent(this, WebPrivacyPolicyActivity.class));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.privacy_policy_url))));
                }
                break;
            /**
             * Frequently asked questions link has been clicked on. Open faq dialog
             */
            case R.id.ll_settings_faq:
                new MaterialDialog.Builder(this)
                        .backgroundColor(getResources().getColor(R.color.color_300))
                        .title(getString(R.string.faq_help))
                        .titleColor(ContextCompat.getColor(this, R.color.text_color_primary))
                        .customView(R.layout.dialog_faq, true)
                        .positiveText(android.R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        }).build().show();
                break;
            /**
             * Change password button has been clicked on.. Depending on existing password code,
             * load appropriate activity and pass extras
             */
            case R.id.ll_settings_change_password:
                // With a password set, the current pin or pattern must be confirmed first, and
                // that activity receives the from-settings extra as true. Without one,
                // PasswordChangeActivity opens directly.
                if (prefs.getPassSet()) {
                    // Check if Pin or Pattern
                    if (prefs.getPatternState()) {
                        Intent pattern = new Intent("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN",
                                null, this, PatternActivity.class);
                        pattern.putExtra(getString(R.string.put_extra_from_settings), true);
                        startActivity(pattern);
                    } else {
                        Intent pin = new Intent("com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN",
                                null, this, PinActivity.class);
                        pin.putExtra(getString(R.string.put_extra_from_settings), true);
                        startActivity(pin);
                    }
                } else {
                    startActivity(new Intent(getBaseContext(), PasswordChangeActivity.class));
                }
                break;
            /**
             * Alarm grace period view has been clicked... Let the user select
             * a duration and display the new duration on screen.
             */
            case R.id.ll_settings_alarm_grace:
                showOptionsDialog(getString(R.string.grace_time_alarm),
                        alarmGraceLabels,
                        prefs.getAlarmDelayIndex(),
                        v.getId());
                break;
            /**
             * Alarm mode grace period view has been clicked... Let the user select
             * a duration and display it back on screen
             */
            case R.id.ll_settings_mode_grace:
                showOptionsDialog(getString(R.string.grace_time_mode),
                        modeGraceLabels,
                        prefs.getModeDelayIndex(),
                        v.getId());
                break;
            /**
             * Alarm tone option has been clicked on.. Make an option to select tones
             */
            case R.id.ll_settings_alarm_tone:
                showOptionsDialog(getString(R.string.alarm_tone_change),
                        alarmTones,
                        prefs.getAlarmSoundValue(),
                        v.getId());
                break;
            /**
             * Sensitivity option has been clicked on.. Make an option to select and
             * display selected sensitivity to screen
             */
            case R.id.ll_settings_sensitivity:
                showOptionsDialog(getString(R.string.settings_movement_sensitivity),
                        sensitivityLabels,
                        prefs.getMotionValue(),
                        v.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Handles checkbox toggles from all checkbox toggle events under this context (i.e. Settings)
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

        switch (compoundButton.getId()) {
            /**
             * Notify when a charger is connected
             */
            case R.id.cbox_settings_notify_charger:
                // Disable auto-charger on checking notify-charger
                if (mCbNotifyCharger.isChecked() && mCbAutoCharger.isChecked()) {
                    // This setChecked(false) re-enters onCheckedChanged for the auto-charger box.
                    // Its unchecked branch saves notify true and auto false, and the writes below
                    // repeat the same values.
                    mCbAutoCharger.setChecked(false);
                    prefs.setAutoCharger(false);
                }
                prefs.setChargerNotify(mCbNotifyCharger.isChecked());
                break;

            /**
             * Disable alarm on detecting power-charger connected
             */
            case R.id.cbox_settings_auto_charger:
                // Auto-charger is premium-only. A premium user gets it saved with notify-charger
                // turned off. Others are sent to the purchase flow with the box unchecked.
                if (mCbAutoCharger.isChecked()) {
                    if (prefs.getAtaInAppBilling()) {
                        mCbNotifyCharger.setChecked(false);
                        prefs.setChargerNotify(false);
                        prefs.setAutoCharger(true);
                    }
                    // Start In-App Billing
                    else if (!billingReady || !AlarmController.isNetworkConnected(this) || iabHelper == null) {
                        Toast.makeText(this,
                                getString(R.string.no_internet),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Unchecking here re-enters onCheckedChanged. Its unchecked branch
                        // re-checks notify-charger and saves notify true and auto false, so
                        // notify-charger is on while the purchase page is open.
                        mCbAutoCharger.setChecked(false);
                        prefs.setAutoCharger(false);
                        try {
                            // Launch Google Play's premium upgrade purchase page
                            iabHelper.launchPurchaseFlow(this,
                                    "com.obberio.antitheftalarm.gopro",
                                    47651,
                                    purchaseFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            Crashlytics.logException(e);
                        }
                    }
                }
                // Reset dependent check-box on disabling auto-charger
                else {
                    // Every uncheck of auto-charger lands here, including those made in code
                    // elsewhere in this class, and it turns notify-charger on. This keeps one of
                    // the two charger options selected.
                    mCbNotifyCharger.setChecked(true);
                    prefs.setChargerNotify(true);
                    prefs.setAutoCharger(false);
                }
                break;

            /**
             * Set if alarm should be vibrated or silent
             */
            case R.id.cbox_settings_phone_vibrate:
                prefs.setVibrationState(mCbVibrate.isChecked());
                break;
            /**
             * User wishes to use the camera flash with the alarm
             * <br>If the device has no flash, inform user of this with a toast and
             * make this untouchable
             */
            case R.id.cbox_settings_flashing_screen:
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    Toast.makeText(this, R.string.settings_no_hardware_flash, Toast.LENGTH_SHORT).show();
                    // This re-enters this case, but setChecked does nothing when the state is
                    // unchanged, so there is no loop. The box is then made unclickable so it
                    // cannot be toggled again.
                    mCbFlashScreen.setChecked(false);
                    mCbFlashScreen.setClickable(false);
                } else {
                    // The setting is saved here only when permission is already held. Otherwise
                    // onRequestPermissionsResult saves it on a grant, or unchecks the box on a
                    // denial.
                    if (hasCameraPermission(54682)) {
                        prefs.setFlashScreenState(mCbFlashScreen.isChecked());
                    } else {
                        requestCameraPermission(54682);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBroadcastReceived() {
        // Owned items are queried again when Google Play reports a purchase change. A query
        // already running throws and is only logged.
        try {
            if (iabHelper != null) {
                iabHelper.queryInventoryAsync(inventoryListener);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 54682 are handled, the code used by
        // requestCameraPermission and hasCameraPermission.
        if (requestCode == 54682) {
            // If request is cancelled, the result arrays will be empty
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, save the flash setting
                prefs.setFlashScreenState(mCbFlashScreen.isChecked());
            } else {
                // Explain why the permission is needed if it may still be asked for
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this, R.string.settings_allow_access_flash, Toast.LENGTH_LONG).show();
                    // The listener is detached while unchecking. Otherwise the change would run
                    // onCheckedChanged again, find no permission and start another request.
                    mCbFlashScreen.setOnCheckedChangeListener(null);
                    mCbFlashScreen.setChecked(false);
                    mCbFlashScreen.setOnCheckedChangeListener(this);
                } else {
                    // Uncheck the switch
                    mCbFlashScreen.setOnCheckedChangeListener(null);
                    mCbFlashScreen.setChecked(false);
                    mCbFlashScreen.setOnCheckedChangeListener(this);

                    // Prompt user to open app settings
                    Toast.makeText(this, R.string.approve_denied_perms, Toast.LENGTH_LONG).show();
                    // A denial with no rationale to show means asking again brings no prompt, so
                    // the user is sent to this app's system settings page instead.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts(getString(R.string.settings_package_perms), getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);

                    // Call super
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * Passes activity results on to IabHelper once billing is ready
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling.
        if (!billingReady) {
            // Results arriving before billing is ready return here without reaching super.
            return;
        }

        if (iabHelper == null) {
            // Nothing to do if iabHelper was disposed
            return;
        }

        // Results the helper does not recognise go to super.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Not handled by the helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stops any alarm tone still playing
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Stops a tone preview so it does not keep playing once the screen is no longer visible.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release resources that handled the receiving of purchase complete messages
        if (purchaseReceiver != null) {
            // purchaseReceiver is assigned only after a successful setup, so this skips
            // unregistering one that was never registered.
            unregisterReceiver(purchaseReceiver);
        }

        // Dispose of In-App Billing only if it was set up
        if (billingReady && iabHelper != null) {
            // dispose runs only when setup completed. Clearing the fields makes later billing
            // callbacks return early through their null checks.
            iabHelper.dispose();
            iabHelper = null;
            billingReady = false;
        }

        // Release the last tone preview's player
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Initialize views for SettingsActivity
     */
    private void initViews() {

        // Each label array runs parallel to a value array in onOptionSelected, with the same
        // length and order. Adding an option means adding to both.
        alarmGraceLabels = new String[]{
                getString(R.string.seconds_0),
                getString(R.string.seconds_1),
                getString(R.string.seconds_2),
                getString(R.string.seconds_3),
                getString(R.string.seconds_4),
                getString(R.string.seconds_5)
        };
        modeGraceLabels = new String[]{
                getString(R.string.seconds_5),
                getString(R.string.seconds_10),
                getString(R.string.seconds_15)
        };
        // These 22 labels run parallel to the tones array in onOptionSelected. For example, index
        // 2 is tone_beep here and R.raw.beep_beep there.
        alarmTones = new String[]{
                getString(R.string.tone_air_horn),
                getString(R.string.tone_bang),
                getString(R.string.tone_beep),
                getString(R.string.tone_bike_horn),
                getString(R.string.tone_bomb_siren),
                getString(R.string.tone_bugle),
                getString(R.string.tone_car_alarm),
                getString(R.string.tone_door_buzzer),
                getString(R.string.tone_fire_engine),
                getString(R.string.tone_fog_siren),
                getString(R.string.tone_horror_effects),
                getString(R.string.tone_intruder_alert),
                getString(R.string.tone_nuclear_siren),
                getString(R.string.tone_ship_horn),
                getString(R.string.tone_siren_noise),
                getString(R.string.tone_smoke_buzzer),
                getString(R.string.tone_submarine),
                getString(R.string.tone_tick_tock),
                getString(R.string.tone_tornado),
                getString(R.string.tone_train_whistle),
                getString(R.string.tone_warning),
                getString(R.string.tone_whoop)
        };

        // Assign labels for sensitivity options
        sensitivityLabels = new String[]{
                getString(R.string.sensitivity_high),
                getString(R.string.sensitivity_medium),
                getString(R.string.sensitivity_low)};

        // Set up toolbar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.settings_page));
        }

        // Initialize preferences manager
        prefs = new AppPreferences(this);
        changeAlarmTone.setOnClickListener(this);
        mAlarmGrace.setOnClickListener(this);
        mModeGrace.setOnClickListener(this);
        changeSensitivity.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        translate.setOnClickListener(this);
        privacy.setOnClickListener(this);
        faq.setOnClickListener(this);
        mLlPurchaseBanner.setOnClickListener(this);
        contactDevelopers.setOnClickListener(this);

        // Listeners are attached before the saved values are restored. Restoring a value that
        // differs from the layout's initial state therefore runs onCheckedChanged and its
        // preference writes.
        mCbNotifyCharger.setOnCheckedChangeListener(this);
        mCbAutoCharger.setOnCheckedChangeListener(this);
        mCbVibrate.setOnCheckedChangeListener(this);

        // Set up check-boxes
        mCbNotifyCharger.setChecked(prefs.getChargerNotify());
        mCbAutoCharger.setChecked(prefs.getAutoCharger());
        mCbVibrate.setChecked(prefs.getVibrationState());

        // Set selected options
        mSelectedAlarm.setText(alarmTones[prefs.getAlarmSoundValue()]);
        // Stored indexes are used directly. An index outside the array's length throws
        // ArrayIndexOutOfBoundsException.
        mTextAlarmGrace.setText(alarmGraceLabels[prefs.getAlarmDelayIndex()]);
        mTextModeGrace.setText(modeGraceLabels[prefs.getModeDelayIndex()]);
        mSelectedSensitivity.setText(sensitivityLabels[prefs.getMotionValue()]);

        // Set up flash check-box
        mCbFlashScreen.setOnCheckedChangeListener(this);
        // The flash listener is attached before this restore. A saved true value with no camera
        // permission therefore starts the permission request as the screen opens.
        mCbFlashScreen.setChecked(prefs.getFlashScreenState());
    }

    /**
     * Helper method for initializing Ads and In-App Purchase Banner
     */
    private void setupAds() {
        // Ads are hidden when offline at creation, for premium users, or when AlarmController
        // disables them. This is decided once, in onCreate.
        if (!AlarmController.isNetworkConnected(this)
                || prefs.getAtaInAppBilling()
                || AlarmController.isEmulator()) {
            // No connectivity, premium user or ads disabled. Remove
            // purchase banner, smart banner and ad border.
            mLlPurchaseBanner.setVisibility(View.GONE);
            mRlSmartBanner.setVisibility(View.GONE);
            mViewAdBorder.setVisibility(View.GONE);
            return;
        }
        // Load ads for users with free plan
        mRlSmartBanner.setVisibility(View.VISIBLE);
        mViewAdBorder.setVisibility(View.VISIBLE);
        AdView adView = AlarmController.loadBannerAd(this, mRlSmartBanner);
        // Set adLister to remove ads if it fails to load
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load hides the banner area and its border so no empty space remains.
                mRlSmartBanner.setVisibility(View.GONE);
                mViewAdBorder.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Helper method for initializing In-App Billing
     */
    private void setupBilling() {
        // Create a new instance of the In-App Billing helper
        if (!billingReady && iabHelper == null) {
            // Create the new helper with the app's Base64-encoded public key
            iabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

            // Initialize the helper
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onSetupFinished(IabResult result) {
                    // On failure billingReady stays false, which keeps the purchase paths and
                    // onActivityResult inactive.
                    if (!result.isSuccess()) {
                        // There was a problem.
                        return;
                    }
                    if (iabHelper == null) {
                        return;
                    }
                    // Initialize purchase receiver to be told about updated purchases
                    purchaseReceiver = new IabBroadcastReceiver(SettingsActivity.this);
                    IntentFilter broadcastFilter = new IntentFilter(
                            "com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(purchaseReceiver, broadcastFilter);

                    // Query Google Play for items owned
                    try {
                        iabHelper.queryInventoryAsync(inventoryListener);
                        // billingReady becomes true only once the first inventory query has
                        // started, so purchase clicks are refused until then.
                        billingReady = true;
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // A query already in progress throws, and billing then stays not ready.
                        billingReady = false;
                        Crashlytics.logException(e);
                    }
                }
            });
        }
    }

    /**
     * Request for a permission by showing an explanation dialog or no explanation at all
     */
    private void requestCameraPermission(int requestCode) {
        // A request code other than 54682 makes no request.
        if (requestCode == 54682) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                new MaterialDialog.Builder(this)
                        .backgroundColor(getResources().getColor(R.color.color_300))
                        .title(R.string.request_permission)
                        .titleColor(ContextCompat.getColor(this, R.color.text_color_primary))
                        .content(getString(R.string.settings_allow_access_flash))
                        .contentColor(ContextCompat.getColor(this, R.color.text_color_secondary))
                        .positiveText(getString(android.R.string.ok))
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // This is the same request code that onRequestPermissionsResult
                                // checks, so the answer reaches the flash handler.
                                ActivityCompat.requestPermissions(SettingsActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        54682);
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                // Camera permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        54682);
            }
        }
    }

    /**
     * Checks if device has given permission for specified request code
     */
    private boolean hasCameraPermission(int requestCode) {
        // Any other request code is reported as not granted.
        if (requestCode != 54682) return false;
        // Below API 23 permissions are granted at install time, so true is returned without a
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    private void showTranslateDialog() {
        new MaterialDialog.Builder(this)
                .backgroundColor(getResources().getColor(R.color.color_300))
                .content(R.string.translate_dialog)
                .contentColor(ContextCompat.getColor(this, R.color.text_color_secondary))
                .positiveText(getString(android.R.string.ok))
                .negativeText(getString(android.R.string.cancel))
                .cancelable(true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Connectivity is checked when OK is pressed, not when the dialog opens.
                        if (AlarmController.isNetworkConnected(SettingsActivity.this)) {
                            // Send to developer's mail address
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{
                                    getString(R.string.developer_email)});
                            i.putExtra(Intent.EXTRA_SUBJECT, getString(
                                    R.string.developer_translation_subject));
                            i.putExtra(Intent.EXTRA_TEXT, getString(
                                    R.string.developer_translation_body) + "\n");
                            i.setType(getString(R.string.developer_message_type));
                            startActivity(Intent.createChooser(i,
                                    getString(R.string.developer_activity_chooser)));
                        } else {
                            Toast.makeText(SettingsActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void showContactDialog() {
        new MaterialDialog.Builder(this)
                .backgroundColor(getResources().getColor(R.color.color_300))
                .content(R.string.contact_dev_dialog)
                .contentColor(ContextCompat.getColor(this, R.color.text_color_secondary))
                .positiveText(getString(android.R.string.ok))
                .negativeText(getString(android.R.string.cancel))
                .cancelable(true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // As in the translation dialog, connectivity is checked only when OK is
                        // pressed.
                        if (AlarmController.isNetworkConnected(SettingsActivity.this)) {
                            // Send to developer's mail address
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{
                                    getString(R.string.developer_email)});
                            i.putExtra(Intent.EXTRA_SUBJECT, getString(
                                    R.string.developer_feedback_subject));
                            i.putExtra(Intent.EXTRA_TEXT, getString(
                                    R.string.developer_feedback_body) + "\n");
                            i.setType(getString(R.string.developer_message_type));
                            startActivity(Intent.createChooser(i,
                                    getString(R.string.developer_activity_chooser)));
                        } else {
                            Toast.makeText(SettingsActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Shows a single-choice list with index preselected. optionId is the clicked row's view id and
     * picks the branch in onOptionSelected.
     */
    private void showOptionsDialog(String title, final String[] options, int index, final int
            optionId) {
        new MaterialDialog.Builder(this)
                .backgroundColor(getResources().getColor(R.color.color_300))
                .title(title)
                .titleColor(ContextCompat.getColor(this, R.color.text_color_primary))
                .items(options)
                .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {

                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence
                            text) {
                        onOptionSelected(optionId, which, options);
                        return true;
                    }
                })
                .positiveText(android.R.string.ok)
                .dismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing the dialog stops any tone preview started by a selection.
                        if (mediaPlayer != null) {
                            // Stop playing sound tone if been playing
                            mediaPlayer.stop();
                        }
                    }
                })
                .alwaysCallSingleChoiceCallback()
                .build().show();
    }

    void onOptionSelected(int optionViewId, int selectedIndex, String[] options) {
        switch (optionViewId) {
            // Alarm grace is stored in milliseconds. For example, index 3 saves 3000 and shows
            // seconds_3.
            case R.id.ll_settings_alarm_grace:
                // Alarm grace durations in milliseconds
                final int[] alarmGraceDurations = {0, 1000, 2000, 3000, 4000, 5000};

                // Change the duration in the Shared Preference file
                prefs.setAlarmDelayValue(alarmGraceDurations[selectedIndex]);
                // The index is stored as well so the dialog can preselect it and initViews can
                // restore the label.
                prefs.setAlarmDelayIndex(selectedIndex);

                // Show the duration in text
                mTextAlarmGrace.setText(alarmGraceLabels[selectedIndex]);
                break;

            case R.id.ll_settings_alarm_tone:
                // Determine appropriate tone depending on selected index
                final int[] tones = new int[]{
                        R.raw.air_horn,
                        R.raw.bang,
                        R.raw.beep_beep,
                        R.raw.bike_horn,
                        R.raw.bomb_siren,
                        R.raw.bugle,
                        R.raw.car_alarm,
                        R.raw.door_buzz,
                        R.raw.fire_engine,
                        R.raw.fog_horn,
                        R.raw.horror_effects,
                        R.raw.intruder_alert,
                        R.raw.nuclear_siren,
                        R.raw.ship_horn,
                        R.raw.siren_noise,
                        R.raw.smoke_buzzer,
                        R.raw.submarine,
                        R.raw.tick_tock,
                        R.raw.tornado,
                        R.raw.train_whistle,
                        R.raw.warning,
                        R.raw.whoop
                };
                // tones must keep the same order and length as alarmTones in initViews.
                prefs.setToneResource(tones[selectedIndex]);
                prefs.setAlarmSoundValue(selectedIndex);
                mSelectedAlarm.setText(options[selectedIndex]);
                // The saved tone is read back and previewed at once. The dialog's dismiss listener
                // and onStop stop it.
                playAlarmTone(prefs.getToneResource());
                break;

            // Mode grace is stored in seconds, unlike alarm grace. For example, index 1 saves 10
            // and shows seconds_10.
            case R.id.ll_settings_mode_grace:
                // Mode grace durations in seconds
                final int[] modeGraceDurations = {5, 10, 15};
                // Change the duration in the SharedPreference file
                prefs.setModeDelayValue(modeGraceDurations[selectedIndex]);
                prefs.setModeDelayIndex(selectedIndex);
                // Show the duration in text
                mTextModeGrace.setText(modeGraceLabels[selectedIndex]);
                break;

            case R.id.ll_settings_sensitivity:
                // Index 0 (sensitivity_high) saves 1, and index 2 (sensitivity_low) saves 3.
                int[] sensitivities = {1, 2, 3};
                // Change the sensitivity in the SharedPreference file
                prefs.setMotionSensitivityValue(sensitivities[selectedIndex]);
                prefs.setMotionValue(selectedIndex);
                // Show the sensitivity in text
                mSelectedSensitivity.setText(sensitivityLabels[selectedIndex]);
                break;
            default:
                break;
        }
    }

    /**
     * Removes ads and present Auto charger option to user
     */
    void unlockPremium() {
        // Premium purchase has been completed..
        prefs.setAtaInAppBilling(true);

        // Remove ads and purchase banner views
        mLlPurchaseBanner.setVisibility(View.GONE);
        mRlSmartBanner.setVisibility(View.GONE);
        mViewAdBorder.setVisibility(View.VISIBLE);

        // If auto-charger is enabled, uncheck notify-charger and check auto-charger
        if (prefs.getAutoCharger()) {
            mCbNotifyCharger.setChecked(false);
            prefs.setChargerNotify(false);
            // Checking this box fires onCheckedChanged. Because isPremium was saved above first,
            // that handler takes its premium branch and stores auto-charger instead of opening the
            // purchase flow.
            mCbAutoCharger.setChecked(true);
        }
    }

    /**
     * Helper method to play sound tone
     */
    private void playAlarmTone(int audioResId) {

        // Stop any previous alarm tones
        if (mediaPlayer != null) {
            // The previous player is stopped and released before its reference is replaced.
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        // MediaPlayer.create returns null when the resource cannot be prepared, so start is
        // guarded.
        mediaPlayer = MediaPlayer.create(this, audioResId);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

}
