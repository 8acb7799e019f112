/*
 * Shows a full-screen lock pattern that either records a new pattern or checks a drawn pattern
 * against the saved one, depending on the launching intent's action. To record, the pattern is
 * drawn twice and must match before it is saved to AppPreferences. Boolean from-flags are read
 * from the extras on every resume. They decide where a correct pattern leads, whether hardware
 * keys are swallowed, whether leaving the screen relaunches it, and whether a wrong pattern sounds
 * the alarm. A trigger launch starts AlarmService, then the sound and a colour flash after the
 * stored delay; a correct pattern stops all of them. A forgot dialog lets a Firebase user verify
 * their email to reset the pattern, and otherwise sends them to the sign-in screen.
 */
package com.obberio.antitheftalarm.activities;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.alarm.AlarmController;
import com.obberio.antitheftalarm.alarm.AppPreferences;
import com.obberio.antitheftalarm.services.AlarmService;
import com.obberio.antitheftalarm.views.LockPatternView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PatternActivity extends AppCompatActivity implements View.OnClickListener {

    static final String TAG = "PatternActivity";

    @BindView(R.id.rl_pattern)
    RelativeLayout mRlPattern;

    @BindView(R.id.lpv_pattern)
    LockPatternView lockPattern;

    @BindView(R.id.ll_pattern_buttons)
    LinearLayout mLlPatternButtons;

    @BindView(R.id.btn_pattern_left)
    Button buttonLeft;

    @BindView(R.id.btn_pattern_right)
    Button buttonRight;

    @BindView(R.id.btn_pattern_forgot)
    Button mForgotPattern;

    @BindView(R.id.tv_pattern_title)
    TextView mTvPatternTitle;

    /**
     * Fetched again each time the forgot dialog opens; the Update, Send link and Verify handlers
     * all act on this same user object.
     */
    private FirebaseUser currentUser;
    private Button updateButton;
    private Button sendLinkButton;
    private Button verifyLinkButton;
    private EditText emailField;
    private TextView verifyText;
    private MaterialDialog forgotDialog;
    /**
     * Holds the user's verified state as it was just before the last verification email was sent;
     * the Verify handler compares against it.
     */
    private boolean verifiedBeforeLink;

    private BroadcastReceiver finishReceiver;
    /**
     * Non-null while a leave check is pending. It is set on the UI thread and nulled on the
     * Timer's own thread, so it is volatile so the next onUserLeaveHint sees the null.
     */
    private volatile Timer checkTimer;
    Handler flashHandler, alarmHandler;
    boolean flashEnabled;
    /**
     * Milliseconds between starting AlarmService and playing the sound. It is read from prefs in
     * onCreate and set to 0 by the leave check before it relaunches.
     */
    int delayMillis;
    Random random;
    AppPreferences prefs;
    /**
     * Used in create mode only: true once a first pattern is held and waits to be redrawn, with
     * firstPattern holding that first drawing.
     */
    boolean firstPatternDrawn;
    String firstPattern;

    /**
     * Read from the extras in every onResume. When any of the first five is set, keys are
     * swallowed, leaving relaunches the screen, and a wrong pattern sounds the alarm.
     * fromHomeToSimPassNotSet only chooses SimActivity after a new pattern is confirmed.
     */
    boolean fromMain, fromAuth, fromHomeToSim, fromHomeToSimPassNotSet, fromSettings, fromTrigger;

    /**
     * Static, so the wrong-pattern count carries over between instances within the same process;
     * it returns to 0 each time the forgot button is revealed.
     */
    private static int failedAttempts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on and shows this window over the keyguard, waking the screen, so the
        // pattern can be drawn while the device is locked. FLAG_SECURE blocks screenshots and
        // blanks the window in recents.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_SECURE |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_pattern);

        // Must run before setupLockPattern and the listener calls below, since they all use the
        // bound views.
        ButterKnife.bind(this);

        prefs = new AppPreferences(this);

        random = new Random();
        buttonLeft.setOnClickListener(this);
        buttonRight.setOnClickListener(this);
        mForgotPattern.setOnClickListener(this);

        // Both values are read once, so a change made while this instance lives takes effect only
        // in a new instance.
        flashEnabled = prefs.getFlashScreenState();
        delayMillis = prefs.getAlarmDelayValue();

        // The title and buttons are set once from the creation action. The draw listener instead
        // checks getIntent() on every draw, so it follows an intent delivered later through
        // onNewIntent.
        setupLockPattern();

        // Lets other components close this screen by broadcasting the finish action. The
        // from-flags are cleared first so dispatchKeyEvent and the leave check stop acting while
        // the activity finishes.
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ((action != null) && (action.equalsIgnoreCase("com.obberio.antitheftalarm.action.FINISH_ALARM_ACTIVITY"))) {
                    fromMain = fromAuth = fromTrigger = fromSettings = fromHomeToSim = false;
                    finish();
                }
            }
        };

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the next onResume reads the new extras, such as the
        // trigger flag sent by PatternCheckTask to the running instance.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only once, so a relaunch through onNewIntent can switch a
        // running instance into trigger mode.
        readIntentExtras();
        if (fromAuth) {
            mForgotPattern.setVisibility(View.VISIBLE);
            showForgotPasswordDialog();
        }
        // Unregistered either in onStop when finishing, or in onDestroy when destroyed without
        // finishing.
        registerReceiver(finishReceiver, new IntentFilter("com.obberio.antitheftalarm.action.FINISH_ALARM_ACTIVITY"));

        // Created lazily and kept for the activity's life, so onStop and onPatternUnlocked can
        // cancel everything posted to them.
        if (flashHandler == null) {
            flashHandler = new Handler();
        }
        if (alarmHandler == null) {
            alarmHandler = new Handler();
        }
        // A trigger launch starts AlarmService at once and the sound after delayMillis, and hides
        // the create buttons; a correct pattern through onPatternUnlocked stops it.
        if (fromTrigger) {
            startAlarm(delayMillis);
            mLlPatternButtons.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The two buttons are told apart by their current label, which setupLockPattern and the
        // draw listener change as creation moves from the first drawing to Continue to Confirm.
        switch (view.getId()) {
            case R.id.btn_pattern_left:
                // Retry drops the held first pattern and returns to the first-drawing step with
                // Continue disabled again.
                if (buttonLeft.getText().toString().equalsIgnoreCase(getString(R.string.pattern_btn_retry))) {
                    lockPattern.clearPattern();
                    mTvPatternTitle.setText(R.string.draw_new_pattern);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lockPattern.clearPattern();
                        }
                    }, 250);
                    firstPatternDrawn = false;
                    buttonRight.setEnabled(false);
                    buttonRight.setText(getString(R.string.pattern_btn_continue));
                }
                // Cancel is the left label only before a first pattern is held; it leaves without
                // saving anything.
                if (buttonLeft.getText().toString().equalsIgnoreCase(getString(android.R.string.cancel))) {
                    fromMain = fromAuth = fromTrigger = fromSettings = fromHomeToSim = false;
                    finish();
                }
                break;
            case R.id.btn_pattern_right:
                if (buttonRight.getText().toString().equalsIgnoreCase(getString(R.string.pattern_btn_continue))) {
                    // Continue clears the held first pattern after 250 ms. firstPatternDrawn stays
                    // true, so the next draw goes to the matching branch in the listener.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lockPattern.clearPattern();
                        }
                    }, 250);
                    mTvPatternTitle.setText(R.string.redraw_pattern);
                    buttonRight.setText(R.string.pattern_btn_confirm);
                    buttonRight.setEnabled(false);
                }
                else if (buttonRight.getText().toString().equalsIgnoreCase(getString(R.string.pattern_btn_confirm))) {
                    // The pattern was already saved by the draw listener when the second drawing
                    // matched; Confirm only clears the flags and leaves, opening SimActivity first
                    // when launched with the pass-not-set flag.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lockPattern.clearPattern();
                        }
                    }, 250);
                    fromMain = fromAuth = fromTrigger = fromSettings = fromHomeToSim = false;
                    if (fromHomeToSimPassNotSet) {
                        Intent simActivityIntent = new Intent(this, SimActivity.class);
                        startActivity(simActivityIntent);
                    }
                    finish();
                }
                break;
            case R.id.btn_pattern_forgot:
                showForgotPasswordDialog();
                break;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // When the user presses Home or switches away, a one-shot check runs 700 ms later on a
        // Timer thread; the null check keeps at most one check pending.
        if (checkTimer == null) {
            checkTimer = new Timer();
            checkTimer.schedule(new PatternCheckTask(), 700);
        }
        super.onUserLeaveHint();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Handlers and the receiver are released only when the activity is really ending; a stop
        // caused by another app or by screen-off leaves the posted alarm and flash running.
        if (this.isFinishing()) {
            if (flashHandler != null) {
                flashHandler.removeCallbacksAndMessages(null);
            }
            if (alarmHandler != null) {
                alarmHandler.removeCallbacksAndMessages(null);
            }
            if (finishReceiver != null) {
                unregisterReceiver(finishReceiver);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed without finishing, as on rotation, onStop left the receiver registered
        if (!isFinishing() && finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While any from-flag is set, the listed keys return true and are consumed. Every other
        // key returns false without being passed to super, so it does not reach the views either.
        if (fromMain || fromAuth || fromHomeToSim || fromSettings || fromTrigger) {
            return event.getKeyCode() == KeyEvent.KEYCODE_BACK|| // 4
                    event.getKeyCode() == KeyEvent.KEYCODE_MENU || // 82
                    event.getKeyCode() == KeyEvent.KEYCODE_POWER || // 26
                    event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || // 84
                    event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || // 24
                    event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN; // 25
        }
        else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Sets the initial title and buttons for the creation action, and installs one draw listener
     * that handles both compare and create modes.
     */
    private void setupLockPattern() {
        // Compare mode hides the buttons, so the only ways forward are a correct pattern or the
        // forgot button.
        if ("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN".equalsIgnoreCase(getIntent().getAction())) {
            mTvPatternTitle.setText(R.string.confirm_pattern);
            mLlPatternButtons.setVisibility(View.GONE);
        }
        if ("com.obberio.antitheftalarm.action.PatternActivity.CREATE_PATTERN".equalsIgnoreCase(getIntent().getAction())) {
            mTvPatternTitle.setText(R.string.draw_new_pattern);
            buttonLeft.setText(getString(android.R.string.cancel));
            buttonRight.setText(getString(R.string.pattern_btn_continue));
            buttonRight.setEnabled(false);
        }
        lockPattern.setCallBack(new LockPatternView.PatternListener() {
            @Override
            public void onPatternDrawn(String pattern) {
                if ("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN".equalsIgnoreCase(getIntent().getAction())) {
                    // Pattern strings shorter than 4 characters count as wrong. For example, a
                    // 3-character pattern shows the connect-4 message and goes through
                    // handleWrongPattern exactly like a mismatch, which can start the alarm.
                    if (pattern.length() >= 4) {
                        // The comparison ignores case, and a missing saved pattern always counts
                        // as a mismatch.
                        if ((prefs.getPatternPass() != null) && prefs.getPatternPass().equalsIgnoreCase(pattern)) {
                            onPatternUnlocked();
                        }
                        else {
                            mTvPatternTitle.setText(R.string.wrong_pattern);
                            handleWrongPattern();
                        }
                    }
                    else {
                        mTvPatternTitle.setText(R.string.connect_4_pattern);
                        handleWrongPattern();
                    }
                }
                else if ("com.obberio.antitheftalarm.action.PatternActivity.CREATE_PATTERN".equalsIgnoreCase(getIntent().getAction())) {
                    if (pattern.length() >= 4) {
                        // First drawing: it is kept on screen and the user must press Continue,
                        // which clears the view for the second drawing.
                        if (!firstPatternDrawn) {
                            firstPattern = pattern;
                            buttonLeft.setText(R.string.pattern_btn_retry);
                            lockPattern.holdPattern();
                            firstPatternDrawn = true;
                            buttonRight.setEnabled(true);
                        }
                        else {
                            // Second drawing matches: the pattern is saved and marked as set and
                            // enabled right away, before Confirm is pressed, and Retry is disabled
                            // so it cannot be discarded from here.
                            if (firstPattern.equalsIgnoreCase(pattern)) {
                                prefs.setPatternPass(pattern);
                                prefs.setPassSet(true);
                                prefs.setPatternState(true);
                                mTvPatternTitle.setText(R.string.pattern_recorded);
                                buttonLeft.setEnabled(false);
                                buttonRight.setEnabled(true);
                                buttonRight.setText(getString(R.string.pattern_btn_confirm));
                                lockPattern.holdPattern();
                            }
                            else {
                                // Mismatch drops the first pattern, so the next draw is taken as a
                                // new first drawing; Retry stays enabled.
                                firstPatternDrawn = false;
                                buttonLeft.setEnabled(true);
                                buttonRight.setEnabled(false);
                                buttonRight.setText(getString(R.string.pattern_btn_continue));
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        lockPattern.clearPattern();
                                    }
                                }, 250);
                                mTvPatternTitle.setText(R.string.redraw_pattern);
                            }
                        }
                    }
                    else {
                        // In create mode a too-short pattern is only cleared and never starts the
                        // alarm.
                        mTvPatternTitle.setText(R.string.connect_4_pattern);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lockPattern.clearPattern();
                            }
                        }, 250);
                    }
                }
            }
        });
    }

    /**
     * A missing extra reads as false, so each call fully overwrites the flags left by the previous
     * intent.
     */
    private void readIntentExtras() {
        fromMain = getIntent().getBooleanExtra(getString(R.string.put_extra_from_main), false);
        fromAuth = getIntent().getBooleanExtra(getString(R.string.put_extra_from_auth), false);
        fromHomeToSim = getIntent().getBooleanExtra(getString(R.string.put_extra_from_home_to_sim), false);
        fromHomeToSimPassNotSet = getIntent().getBooleanExtra(getString(R.string.put_extra_from_home_to_sim_pass_not_set), false);
        fromSettings = getIntent().getBooleanExtra(getString(R.string.put_extra_from_settings), false);
        fromTrigger = getIntent().getBooleanExtra(getString(R.string.put_extra_from_trigger), false);
    }

    /**
     * Starts AlarmService at once, then plays the alarm and starts the flash after delayMillis;
     * handleWrongPattern passes 0 so a wrong pattern sounds immediately. Each call posts another
     * delayed run on alarmHandler, and all of them are dropped by removeCallbacksAndMessages in
     * onPatternUnlocked or onStop.
     */
    void startAlarm(int delayMillis) {
        startService(new Intent(this, AlarmService.class));
        mTvPatternTitle.setText(R.string.confirm_pattern);

        // The owner's contact dialog appears only when this preference is true and a user name is
        // stored.
        if (prefs.getAtaInAppBilling()) {
            showContactOwnerDialog();
        }
        alarmHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (flashEnabled && flashHandler != null) {
                    flashHandler.post(colorFlashTask);
                }
                AlarmController.playAlarm(PatternActivity.this);
            }
        }, delayMillis);
    }

    /**
     * Reposts itself every 40 ms before changing colour, so it keeps running until flashHandler's
     * callbacks are removed. nextInt(10) % 3 gives 0 for 0, 3, 6 and 9, 1 for 1, 4 and 7, and 2
     * for 2, 5 and 8, so red comes up 4 times in 10 and blue and white 3 times each.
     */
    final Runnable colorFlashTask = new Runnable() {
        @Override
        public void run() {
            int randomInt = random.nextInt(10);
            flashHandler.postDelayed(this, 40);
            switch (randomInt % 3) {
                case 0: mRlPattern.setBackgroundColor(Color.RED);
                    break;
                case 1: mRlPattern.setBackgroundColor(Color.BLUE);
                    break;
                case 2: mRlPattern.setBackgroundColor(Color.WHITE);
                    break;
            }
        }
    };

    /**
     * Turns off the three monitors and their stored flags, stops AlarmService and any pending
     * alarm start, and silences a ringing alarm. It then leaves for a screen chosen by the flags:
     * SimActivity for fromHomeToSim, PasswordChangeActivity for fromSettings, MainActivity with
     * the show_iad extra for fromMain or fromTrigger. With no flag set, the alarm stops but the
     * activity stays open.
     */
    private void onPatternUnlocked() {
        com.obberio.antitheftalarm.monitor.AlarmController.stopChargerService(this);
        com.obberio.antitheftalarm.monitor.AlarmController.stopMotionService(this);
        com.obberio.antitheftalarm.monitor.AlarmController.stopProximityService(this);
        prefs.setChargerModeActive(false);
        prefs.setMotionModeActive(false);
        prefs.setProximityModeActive(false);
        stopService(new Intent(this, AlarmService.class));
        if (alarmHandler != null) {
            alarmHandler.removeCallbacksAndMessages(null);
        }
        if (prefs.getAlarmRingingState()) {
            AlarmController.stopAlarm(this);
        }
        if (fromHomeToSim) {
            Intent launchIntent = new Intent(PatternActivity.this, SimActivity.class);
            fromHomeToSim = false;
            startActivity(launchIntent);
            this.finish();
        }
        if (fromSettings) {
            Intent launchIntent = new Intent(PatternActivity.this, PasswordChangeActivity.class);
            fromSettings = false;
            startActivity(launchIntent);
            this.finish();
        }
        if (fromMain || fromTrigger) {
            Intent launchIntent = new Intent(PatternActivity.this, MainActivity.class);
            // CLEAR_TOP closes the activities above an existing MainActivity in the task instead
            // of stacking another copy on top.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.putExtra(getString(R.string.put_extra_show_iad), true);
            fromMain = fromTrigger = false;
            startActivity(launchIntent);
            this.finish();
        }
    }

    /**
     * Turns off the three monitors and their flags just as a correct pattern does, then starts the
     * alarm with no delay when any from-flag is set.
     */
    void handleWrongPattern() {
        com.obberio.antitheftalarm.monitor.AlarmController.stopChargerService(this);
        com.obberio.antitheftalarm.monitor.AlarmController.stopMotionService(this);
        com.obberio.antitheftalarm.monitor.AlarmController.stopProximityService(this);
        prefs.setChargerModeActive(false);
        prefs.setMotionModeActive(false);
        prefs.setProximityModeActive(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PatternActivity.this.lockPattern.clearPattern();
                // Counted inside the delayed run, so the count rises 250 ms after each wrong draw.
                // On the third wrong pattern it goes from 2 to 3, which is above 2, so it resets
                // to 0 and the forgot button is shown.
                failedAttempts++;
                if (failedAttempts > 2) {
                    failedAttempts = 0;
                    PatternActivity.this.mForgotPattern.setVisibility(View.VISIBLE);
                }
            }
        }, 250);
        if (fromMain || fromAuth || fromHomeToSim || fromSettings || fromTrigger) {
            startAlarm(0);
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, in which the user proves ownership of the Firebase
     * account email. Update sets an email when the account has none, Send link mails a
     * verification, and Verify reloads the user. A missing user or a failed request leaves through
     * goToAuthScreen. A verified link clears the pass-set flag and unlocks as if from settings,
     * which opens PasswordChangeActivity.
     */
    private void showForgotPasswordDialog() {
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // With a non-null root the layout is attached to the new LinearLayout and that wrapper is
        // returned, so the lookups below search inside it.
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_forgot, new LinearLayout(this));
        forgotDialog = new MaterialDialog.Builder(this)
                .canceledOnTouchOutside(false)
                .backgroundColor(getResources().getColor(R.color.color_300))
                .cancelable(false)
                .customView(customView, false)
                .contentColor(ContextCompat.getColor(this, R.color.text_color_secondary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        forgotDialog.dismiss();
                    }
                })
                .positiveText(android.R.string.ok)
                .title(getString(R.string.forgot_password))
                .titleColor(ContextCompat.getColor(this, R.color.text_color_primary))
                .show();

        emailField = (EditText) customView.findViewById(R.id.et_forgot_email);
        updateButton = (Button) customView.findViewById(R.id.btn_forgot_update);
        sendLinkButton = (Button) customView.findViewById(R.id.btn_forgot_send_link);
        verifyLinkButton = (Button) customView.findViewById(R.id.btn_forgot_verify_link);
        verifyText = (TextView) customView.findViewById(R.id.tv_forgot_verify);

        // The first visible button depends on the account: Update when there is no user or no
        // valid email, otherwise Send link with the account email filled in.
        if ((currentUser == null) || (currentUser.getEmail() == null)
                || !Patterns.EMAIL_ADDRESS.matcher(currentUser.getEmail()).matches()) {
            updateButton.setVisibility(View.VISIBLE);
        }
        else {
            emailField.setText(currentUser.getEmail());
            sendLinkButton.setVisibility(View.VISIBLE);
        }

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks repeated taps while a request is running; a failed update makes the
                // button clickable again before leaving.
                updateButton.setClickable(false);
                if (Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
                    if (currentUser != null) {
                        currentUser.updateEmail(emailField.getText().toString())
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        // On success the flow moves on to the Send link step.
                                        if (task.isSuccessful()) {
                                            updateButton.setVisibility(View.GONE);
                                            sendLinkButton.setVisibility(View.VISIBLE);
                                        }
                                        else {
                                            if (task.getException() != null) {
                                                Toast.makeText(PatternActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                            else {
                                                Toast.makeText(PatternActivity.this, getString(android.R.string.unknownName), Toast.LENGTH_LONG).show();
                                            }
                                            updateButton.setClickable(true);
                                            goToAuthScreen();
                                        }
                                    }
                                });
                    }
                    else {
                        goToAuthScreen();
                    }
                }
                else {
                    emailField.setError(getString(R.string.sim_email_error));
                }
            }
        });
        sendLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLinkButton.setClickable(false);
                if (Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
                    if (currentUser != null) {
                        // A link only proves the address when it was not verified before
                        verifiedBeforeLink = currentUser.isEmailVerified();
                        currentUser.sendEmailVerification()
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        // On success the Verify step is shown: the user opens the
                                        // emailed link outside the app and then presses Verify.
                                        if (task.isSuccessful()) {
                                            sendLinkButton.setVisibility(View.GONE);
                                            verifyText.setVisibility(View.VISIBLE);
                                            verifyLinkButton.setVisibility(View.VISIBLE);
                                        }
                                        else {
                                            if (task.getException() != null) {
                                                Toast.makeText(PatternActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                            else {
                                                Toast.makeText(PatternActivity.this, getString(android.R.string.unknownName), Toast.LENGTH_LONG).show();
                                            }
                                            sendLinkButton.setClickable(true);
                                            goToAuthScreen();
                                        }
                                    }
                                });
                    }
                    else {
                        goToAuthScreen();
                    }
                }
                else {
                    emailField.setError(getString(R.string.sim_email_error));
                }
            }
        });
        verifyLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyLinkButton.setClickable(false);
                if (currentUser != null) {
                    // Read the user again: the link was opened outside the app
                    currentUser.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Decides from the reloaded verified flag together with
                            // verifiedBeforeLink. For example, false before and true now unlocks,
                            // while true before fails whatever happened with the link.
                            if (!verifiedBeforeLink && currentUser.isEmailVerified()) {
                                forgotDialog.dismiss();
                                // Clearing pass-set and setting only fromSettings makes
                                // onPatternUnlocked open PasswordChangeActivity after stopping the
                                // alarm and monitors.
                                prefs.setPassSet(false);
                                fromTrigger = fromAuth = fromMain = fromHomeToSim = false;
                                fromSettings = true;
                                onPatternUnlocked();
                            }
                            else {
                                Toast.makeText(PatternActivity.this, getString(android.R.string.unknownName), Toast.LENGTH_LONG).show();
                                goToAuthScreen();
                            }
                        }
                    });
                }
                else {
                    goToAuthScreen();
                }
            }
        });
    }

    /**
     * Clears the from-flags so keys and the leave check are released, closes the dialog and
     * replaces this screen with AuthUiActivity. forgotDialog must already exist, as it does for
     * every caller inside the dialog's handlers.
     */
    private void goToAuthScreen() {
        fromAuth = fromSettings = fromTrigger = fromMain = fromHomeToSim = false;
        forgotDialog.dismiss();
        Intent launchIntent = new Intent(PatternActivity.this, AuthUiActivity.class)
                .putExtra(getString(R.string.put_extra_from_trigger), 46791);
        startActivity(launchIntent);
        this.finish();
    }

    /**
     * Shows the stored user name and three phone numbers, one per line, in a dialog that closes
     * only through OK; nothing is shown when the stored user name is empty.
     */
    private void showContactOwnerDialog() {
        if (!"".equalsIgnoreCase(prefs.getUserName())) {
            new MaterialDialog.Builder(this)
                    .backgroundColor(getResources().getColor(R.color.color_300))
                    .title(getString(android.R.string.dialog_alert_title))
                    .titleColor(ContextCompat.getColor(this, R.color.text_color_primary))
                    .content(getString(R.string.sim_contact_owner) + " " + prefs.getUserName() + "\n"
                            + prefs.getPhoneNo1() + "\n" + prefs.getPhoneNo2() + "\n" + prefs.getPhoneNo3())
                    .contentColor(ContextCompat.getColor(this, R.color.text_color_secondary))
                    .positiveText(getString(android.R.string.ok))
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .keyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                            // Swallows the same keys as dispatchKeyEvent while this dialog has
                            // focus, since the dialog's own window receives them instead of the
                            // activity.
                            return (event.getKeyCode() == KeyEvent.KEYCODE_BACK) || // 4
                                    event.getKeyCode() == KeyEvent.KEYCODE_MENU  || // 82
                                    event.getKeyCode() == KeyEvent.KEYCODE_POWER || // 26
                                    event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || // 84
                                    event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP  ||   // 24
                                    event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN;  // 25
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Runs once on the Timer thread 700 ms after the user leaves. If any from-flag is still set,
     * it relaunches this activity in compare mode with the trigger flag and a delay of 0, so
     * leaving the lock screen while guarded sounds the alarm at once. SINGLE_TOP with CLEAR_TOP
     * delivers it through onNewIntent to a running instance on top, and onResume then reads the
     * trigger flag.
     */
    private class PatternCheckTask extends TimerTask {
        @Override
        public void run() {
            // Ends the timer's thread; the next leave schedules a check again
            checkTimer.cancel();
            checkTimer = null;
            if (fromMain || fromAuth || fromHomeToSim || fromSettings || fromTrigger) {
                delayMillis = 0; // Start the alarm without delay
                Intent i = new Intent("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN", null, PatternActivity.this, PatternActivity.class);
                i.putExtra(getString(R.string.put_extra_from_trigger), true);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                PendingIntent pi;
                try {
                    // FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with
                    // this request code; sending through a PendingIntent lets the launch start
                    // from the timer thread.
                    pi = PendingIntent.getActivity(PatternActivity.this, 674189452,
                            i, PendingIntent.FLAG_UPDATE_CURRENT);
                    pi.send();
                }
                catch (PendingIntent.CanceledException e) {
                    // A cancelled PendingIntent is only logged, and no relaunch happens in that
                    // case.
                    Crashlytics.logException(e);
                }
            }
        }
    }
}
