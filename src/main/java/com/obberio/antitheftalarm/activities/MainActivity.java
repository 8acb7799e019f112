/*
 * Routes every mode row and toolbar button to one click handler. It keeps each row's face in step
 * with the mode flags in AppPreferences, redrawing on resume and on every change to the
 * "ATA_PREF_NAME" preferences while the screen is in front. Tapping an off mode starts TimerDialog
 * for a result under that mode's request code, and onActivityResult starts the matching service
 * only when the countdown returns RESULT_OK. Startup runs in a fixed order: the licence dialog,
 * then the sign-in check, then any mode named by the launching intent, then ads and the premium
 * offer for non-premium users. A local broadcast receiver, alive for the activity's whole life,
 * restarts the modes recorded before a phone call.
 */
package com.obberio.antitheftalarm.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.alarm.AlarmController;
import com.obberio.antitheftalarm.alarm.AppPreferences;
import com.obberio.antitheftalarm.view.TimerDialog;

/**
 * The launcher. It shows the charger, motion and proximity modes and the SIM change alert, arms a
 * mode once the mode delay's countdown ends, and opens the compare screen to turn an armed mode
 * off. Modes named by the widget or the charger notification are armed as a tap would.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    static final String TAG = "MainActivity";

    // Request codes of the countdowns, one for each mode
    static final int CHARGER_MODE = 1;
    /**
     * These values also serve as the mode argument of onModeTapped, so its flag checks and the
     * switch in onActivityResult both rely on them staying distinct.
     */
    static final int MOTION_MODE = 2;
    static final int PROXIMITY_MODE = 3;

    /**
     * ButterKnife fills these fields in onCreate's bind call; they are null before it, so nothing
     * may touch them earlier.
     */
    @BindView(R.id.view_main_ad_border)
    View mViewAdBorder;
    @BindView(R.id.toolbar_main)
    Toolbar toolbar;
    @BindView(R.id.ll_main_sim)
    LinearLayout mLlSimMode;
    @BindView(R.id.ll_main_proximity)
    LinearLayout mLlProximityMode;
    @BindView(R.id.ll_main_charger)
    LinearLayout mLlChargerMode;
    @BindView(R.id.ll_main_motion)
    LinearLayout mLlMotionMode;
    @BindView(R.id.rl_main_smart_banner)
    RelativeLayout mRlSmartBanner;
    @BindView(R.id.ib_rate)
    ImageButton btnRateUs;
    @BindView(R.id.ib_settings)
    ImageButton btnSettings;
    @BindView(R.id.ib_invite)
    ImageButton btnShare;
    @BindView(R.id.ib_social)
    ImageButton btnMore;
    @BindView(R.id.ib_apps)
    ImageButton btnSearchApps;
    /**
     * Each mode row has a front and a back face, and showFace keeps exactly one of each pair
     * visible.
     */
    @BindView(R.id.rl_main_front_charger)
    RelativeLayout mRlFrontCharger;
    @BindView(R.id.rl_main_front_motion)
    RelativeLayout mRlFrontMotion;
    @BindView(R.id.rl_main_front_proximity)
    RelativeLayout mRlFrontProximity;
    @BindView(R.id.ll_main_back_charger)
    LinearLayout mLlBackCharger;
    @BindView(R.id.ll_main_back_motion)
    LinearLayout mLlBackMotion;
    @BindView(R.id.ll_main_back_proximity)
    LinearLayout mLlBackProximity;

    /**
     * Created in onCreate before the click listeners and the receiver are set up, so every
     * callback can use it.
     */
    private AppPreferences prefs;
    // Re-arms the modes that a phone call paused
    private BroadcastReceiver modesAfterCallReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        prefs = new AppPreferences(this);

        // All buttons share this activity as their listener, and onClick tells them apart by view
        // id.
        mLlChargerMode.setOnClickListener(this);
        mLlMotionMode.setOnClickListener(this);
        mLlProximityMode.setOnClickListener(this);
        mLlSimMode.setOnClickListener(this);
        btnRateUs.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnSearchApps.setOnClickListener(this);

        // Kept in a field so that onDestroy can unregister the same instance.
        modesAfterCallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activateModesAfterCall();
            }
        };
        // Only broadcasts sent through the same LocalBroadcastManager in this process reach it,
        // and it stays registered until onDestroy, even while the screen is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(modesAfterCallReceiver,
                new IntentFilter("com.obberio.antitheftalarm.action.MainActivity.ACTIVATE_MODES_AFTER_CALL"));
        // This is the monitor package's AlarmController, a different class from the alarm
        // package's AlarmController imported above.
        com.obberio.antitheftalarm.monitor.AlarmController.registerPhoneStateListener(this);

        AlarmController.showBannerAd(this, mRlSmartBanner, mViewAdBorder);

        // The licence agreement comes first, then the sign-in
        if (prefs.getEulaState()) {
            onEulaAgreed();
        } else {
            showEulaDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Services change the mode flags while this screen shows
        getSharedPreferences("ATA_PREF_NAME", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        // Redraws once on resume, because changes made while paused were not heard by the
        // listener.
        updateModeViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered on pause so a hidden screen does not redraw; onResume catches up.
        getSharedPreferences("ATA_PREF_NAME", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(modesAfterCallReceiver);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is not checked, so any write to these preferences redraws all three rows.
        updateModeViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_main_charger:
                onModeTapped(CHARGER_MODE);
                break;
            case R.id.ll_main_motion:
                onModeTapped(MOTION_MODE);
                break;
            case R.id.ll_main_proximity:
                onModeTapped(PROXIMITY_MODE);
                break;
            case R.id.ll_main_sim:
                // The SIM details are the owner's: the password is asked for, or set first
                if (prefs.getPassSet()) {
                    openCompareScreen(R.string.put_extra_from_home_to_sim);
                } else {
                    startActivity(new Intent(this, PasswordChangeActivity.class)
                            .putExtra(getString(R.string.put_extra_from_home_to_sim_pass_not_set), true));
                }
                break;
            case R.id.ib_rate:
                // The store link resource is a prefix, and appending the package name points it at
                // this app.
                openStore(getString(R.string.play_store_link) + getPackageName());
                break;
            case R.id.ib_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.ib_invite:
                // The shared text is the share message followed by this app's store link, offered
                // through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.main_share_text)
                        + getString(R.string.play_store_link) + getPackageName());
                startActivity(Intent.createChooser(share, getString(R.string.main_share)));
                break;
            case R.id.ib_social:
                openStore(getString(R.string.play_store_developer_link));
                break;
            case R.id.ib_apps:
                openStore(getString(R.string.play_store_search_link));
                break;
            default:
                break;
        }
    }

    /**
     * The countdown started in onModeTapped has ended: start that mode
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A dismissed or cancelled countdown returns another code, so the mode is not armed.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case CHARGER_MODE:
                com.obberio.antitheftalarm.monitor.AlarmController.startChargerService(this);
                break;
            case MOTION_MODE:
                com.obberio.antitheftalarm.monitor.AlarmController.startMotionService(this);
                break;
            case PROXIMITY_MODE:
                com.obberio.antitheftalarm.monitor.AlarmController.startProximityService(this);
                break;
            default:
                break;
        }
    }

    /**
     * An armed mode asks for the password, which turns the modes off. Otherwise the mode is armed
     * after the mode delay, once a password has been set.
     */
    void onModeTapped(int mode) {
        // Only the tapped mode's own flag is checked, so tapping an off mode while another is
        // armed still arms it. With no armed mode and a password set, the countdown gets the delay
        // in milliseconds (a stored 10 becomes 10000) and the mode as its request code.
        if ((mode == CHARGER_MODE && prefs.getChargerModeActive())
                || (mode == MOTION_MODE && prefs.getMotionModeActive())
                || (mode == PROXIMITY_MODE && prefs.getProximityModeActive())) {
            openCompareScreen(R.string.put_extra_from_main);
        } else if (!prefs.getPassSet()) {
            // Without a password an armed mode could not be turned off. The user sets one here and
            // must tap the mode again.
            startActivity(new Intent(this, PasswordChangeActivity.class));
        } else {
            // The mode delay is stored in seconds
            startActivityForResult(new Intent(this, TimerDialog.class)
                    .putExtra("activation_delayval", prefs.getModeDelayValue() * 1000), mode);
        }
    }

    /**
     * The stored lock type picks the pattern or PIN screen. extraKey names a boolean extra set to
     * true that tells that screen where it was opened from.
     */
    private void openCompareScreen(int extraKey) {
        Intent intent;
        if (prefs.getPatternState()) {
            intent = new Intent("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN", null, this,
                    PatternActivity.class);
        } else {
            intent = new Intent("com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN", null, this,
                    PinActivity.class);
        }
        intent.putExtra(getString(extraKey), true);
        startActivity(intent);
    }

    private void openStore(String link) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Each mode row shows its front while the mode is off and its back while it is armed
     */
    void updateModeViews() {
        showFace(mRlFrontCharger, mLlBackCharger, prefs.getChargerModeActive());
        showFace(mRlFrontMotion, mLlBackMotion, prefs.getMotionModeActive());
        showFace(mRlFrontProximity, mLlBackProximity, prefs.getProximityModeActive());
    }

    /**
     * GONE rather than INVISIBLE, so the hidden face takes no space in the row.
     */
    private void showFace(View front, View back, boolean active) {
        front.setVisibility(active ? View.GONE : View.VISIBLE);
        back.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    /**
     * Modes recorded by AppPreferences.getActivatedMode: 1 charger, 2 motion, 3 proximity,
     * 4 charger and motion, 5 charger and proximity, 6 motion and proximity, 7 all three
     */
    void activateModesAfterCall() {
        // The three checks are independent, so a combined code starts each of its services in
        // turn. A value outside 1 to 7 starts nothing.
        int mode = prefs.getActivatedMode();
        if (mode == 1 || mode == 4 || mode == 5 || mode == 7) {
            com.obberio.antitheftalarm.monitor.AlarmController.startChargerService(this);
        }
        if (mode == 2 || mode == 4 || mode == 6 || mode == 7) {
            com.obberio.antitheftalarm.monitor.AlarmController.startMotionService(this);
        }
        if (mode == 3 || mode == 5 || mode == 6 || mode == 7) {
            com.obberio.antitheftalarm.monitor.AlarmController.startProximityService(this);
        }
    }

    private void showEulaDialog() {
        // Not cancelable, so the dialog is left only by agreeing, which saves the state so later
        // launches skip it, or by declining, which closes the screen.
        new MaterialDialog.Builder(this)
                .backgroundColor(getResources().getColor(R.color.color_300))
                .title(R.string.eula_title)
                .titleColor(getResources().getColor(R.color.text_color_primary))
                .content(R.string.eula_text)
                .contentColor(getResources().getColor(R.color.text_color_secondary))
                .positiveText(R.string.str_eula_agree)
                .negativeText(R.string.str_eula_cancel)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Saved before onEulaAgreed, so when the sign-in path reopens this screen,
                        // onCreate goes straight to onEulaAgreed.
                        prefs.setEulaState(true);
                        onEulaAgreed();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Nobody signed in: the sign-in opens this screen again when it succeeds
     */
    private void onEulaAgreed() {
        // With no signed-in user, the sign-in screen starts with a fixed int under the main extra
        // key and this screen finishes, so nothing below runs until it is reopened.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, AuthUiActivity.class)
                    .putExtra(getString(R.string.put_extra_from_main), 41689));
            finish();
            return;
        }

        // The launching intent picks at most one mode, and each extra must equal its fixed value.
        // A missing extra reads -1 and matches none, and the charger checks win when several are
        // present.
        Intent intent = getIntent();
        if (intent.getIntExtra("ChargerWidgetId", -1) == 542439867
                || intent.getIntExtra("NotificationAgree", -1) == 656744890) {
            onModeTapped(CHARGER_MODE);
        } else if (intent.getIntExtra("MotionWidgetId", -1) == 754248683) {
            onModeTapped(MOTION_MODE);
        } else if (intent.getIntExtra("ProximityWidgetId", -1) == 652826949) {
            onModeTapped(PROXIMITY_MODE);
        }

        // Ads and the premium offer appear only for users without the in-app purchase.
        if (!prefs.getAtaInAppBilling()) {
            if (intent.getBooleanExtra(getString(R.string.put_extra_show_iad), false)) {
                showInterstitialAd();
            }
            // Every stopped alarm counts towards the premium offer
            if (prefs.getProDialogCount() >= prefs.getProDialogLimit()) {
                // The count is reset before the dialog shows, so the offer returns only after the
                // limit is reached again.
                prefs.setProDialogCount(0);
                showProDialog();
            }
        }
    }

    private void showProDialog() {
        // The negative button has no callback of its own; only the positive one leads anywhere.
        new MaterialDialog.Builder(this)
                .backgroundColor(getResources().getColor(R.color.color_300))
                .title(R.string.app_name)
                .titleColor(getResources().getColor(R.color.text_color_primary))
                .content(R.string.main_pro_dialog)
                .contentColor(getResources().getColor(R.color.text_color_secondary))
                .positiveText(android.R.string.ok)
                .negativeText(R.string.main_pro_later)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The purchase is made in Settings
                        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                    }
                })
                .show();
    }

    private void showInterstitialAd() {
        // No ad is requested without a network connection.
        if (!AlarmController.isNetworkConnected(this)) return;
        final InterstitialAd interstitialAd = AlarmController.createInterstitialAd(this);
        // The ad shows as soon as it loads. Only onAdLoaded is overridden, so a failed load shows
        // nothing.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
