/*
 * Shows a four-digit PIN keypad over the lock screen, and the intent action picks the mode: create
 * a PIN (two matching entries saved to AppPreferences) or compare an entry with the stored PIN.
 * Intent extras read in onResume set the from* flags. Those flags decide whether hardware keys are
 * swallowed, whether a wrong PIN sounds the alarm, whether leaving the screen relaunches it
 * through PinCheckTask, and where finishUnlock goes next. A correct PIN stops the monitoring
 * services, AlarmService, any pending alarm start and the ringing alarm. A forgotten PIN is
 * recovered by verifying an email address through Firebase Authentication, which then leads to
 * PasswordChangeActivity.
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
import android.widget.ImageButton;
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
import com.obberio.antitheftalarm.services.AlarmService;
import com.obberio.antitheftalarm.alarm.AppPreferences;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PinActivity extends AppCompatActivity implements View.OnClickListener {

	static final String TAG = "PinActivity";
	/**
	 * Flashes mRlPin every 40 ms by reposting itself before it changes color, so it runs until
	 * handler's callbacks are removed in onStop. nextInt(10) yields 0 to 9, so rand % 3 maps 0, 3,
	 * 6 and 9 to red, 1, 4 and 7 to blue, and 2, 5 and 8 to white, which makes red slightly more
	 * frequent. The default case is never reached.
	 */
	final Runnable flashRunnable = new Runnable() {
		@Override
		public void run() {
			int rand = random.nextInt(10);
			handler.postDelayed(this, 40);
			switch (rand % 3) {
				case 0:
					mRlPin.setBackgroundColor(Color.RED);
					break;
				case 1:
					mRlPin.setBackgroundColor(Color.BLUE);
					break;
				case 2:
					mRlPin.setBackgroundColor(Color.WHITE);
					break;
				default:
					break;
			}
		}
	};
	@BindView (R.id.et_pin_password)
	EditText mEtPinPass;
	@BindView (R.id.tv_pin_title)
	TextView mTvPinTitle;
	@BindView (R.id.rl_pin)
	RelativeLayout mRlPin;
	@BindView (R.id.btn_pin_forgot)
	Button mForgotPin;
	@BindView (R.id.button_0)
	Button btn0;
	@BindView (R.id.button_1)
	Button btn1;
	@BindView (R.id.button_2)
	Button btn2;
	@BindView (R.id.button_3)
	Button btn3;
	@BindView (R.id.button_4)
	Button btn4;
	@BindView (R.id.button_5)
	Button btn5;
	@BindView (R.id.button_6)
	Button btn6;
	@BindView (R.id.button_7)
	Button btn7;
	@BindView (R.id.button_8)
	Button btn8;
	@BindView (R.id.button_9)
	Button btn9;
	@BindView (R.id.ib_pin_delete)
	ImageButton btnDelete;
	@BindView (R.id.ib_pin_done)
	ImageButton btnDone;
	/**
	 * Read once in onCreate; startAlarmFlow starts flashRunnable only when this is true.
	 */
	boolean flashEnabled;
	Handler handler;
	Random random;
	/**
	 * The from* flags are reloaded from the current intent on every onResume. While any of them is
	 * true, keys are swallowed, wrong PINs sound the alarm and leaving the screen relaunches it.
	 * They are cleared before any redirect or finish.
	 */
	boolean fromTrigger;
	/**
	 * Milliseconds to wait before playing the alarm on a triggered launch. It is loaded in
	 * onCreate, and PinCheckTask sets it to 0 so a relaunch rings at once.
	 */
	int alarmDelay;
	boolean fromMain;
	boolean fromSettings;
	boolean fromHomeToSim;
	boolean fromAuth;
	private BroadcastReceiver unlockReceiver;
	/**
	 * The first entry in create mode, compared against the second entry.
	 */
	private String savedPin;
	/**
	 * Digits typed so far, capped at four by appendDigit; replaced with an empty builder after
	 * every check.
	 */
	private StringBuilder pinBuffer;
	private AppPreferences prefs;
	/**
	 * When set, a successfully created PIN continues to SimActivity.
	 */
	private boolean passNotSet;
	/**
	 * False while the first create-mode entry is awaited, true while waiting for the retype.
	 */
	private boolean firstEntryDone;
	private MaterialDialog forgotDialog;
	private EditText emailField;
	private Button updateButton;
	private Button sendLinkButton;
	private Button verifyLinkButton;
	private TextView verifyText;
	private FirebaseUser user;
	/**
	 * Verification status captured just before the link is sent, so that only a change from
	 * unverified to verified counts.
	 */
	private boolean verifiedBeforeLink;
	/**
	 * Static, so the count is shared by every instance and survives recreation within the process.
	 * On the third wrong entry it goes 1, 2, 3; 3 > 2 resets it to 0 and shows the forgot button.
	 */
	private static int failedAttempts;
	private Handler timeoutHandler;
	/**
	 * Written on the main thread and on the Timer's own thread. Non-null means a relaunch check is
	 * pending.
	 */
	private volatile Timer timer;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Wakes the screen and shows the keypad above the keyguard; FLAG_SECURE also keeps its
		// contents out of screenshots and the recents preview.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
						WindowManager.LayoutParams.FLAG_SECURE |
						WindowManager.LayoutParams.FLAG_FULLSCREEN |
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		);

		pinBuffer = new StringBuilder();

		setContentView(R.layout.activity_pin);
		ButterKnife.bind(this);

		prefs = new AppPreferences(this);

		random = new Random();

		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnDone.setOnClickListener(this);

		mEtPinPass.setOnClickListener(null);

		mForgotPin.setOnClickListener(this);

		flashEnabled = prefs.getFlashScreenState();

		alarmDelay = prefs.getAlarmDelayValue();

		// Clears every from* flag before finishing, so that dispatchKeyEvent no longer swallows
		// keys and a pending PinCheckTask does not relaunch the screen.
		unlockReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action != null) {
					if (action.equalsIgnoreCase("com.obberio.antitheftalarm.action.FINISH_ALARM_ACTIVITY")) {
						PinActivity.this.fromAuth = fromMain = fromHomeToSim
						= fromSettings = fromTrigger = false;

						finish();
					}
				}
			}
		};
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Relaunches from PinCheckTask arrive here because of SINGLE_TOP. Storing the new intent
		// lets the following onResume and checkPin read its extras and action.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Must run first, because every branch below depends on the flags it sets.
		loadIntentFlags();

		if (fromAuth) {
			mForgotPin.setVisibility(View.VISIBLE);
			showForgotPinDialog();
		}

		registerReceiver(unlockReceiver, new IntentFilter("com.obberio.antitheftalarm.action.FINISH_ALARM_ACTIVITY"));

		// The handlers are created here, not in onCreate, so anything that posts to them
		// (startAlarmFlow) must run after this point.
		if (handler == null) {
			handler = new Handler();
		}

		if (timeoutHandler == null) {
			timeoutHandler = new Handler();
		}

		if (fromTrigger) {
			startAlarmFlow(alarmDelay);
		}

	}

	private void loadIntentFlags() {
		fromMain = getIntent().getBooleanExtra(getString(R.string.put_extra_from_main), false);
		fromAuth = getIntent().getBooleanExtra(getString(R.string.put_extra_from_auth), false);
		fromHomeToSim = getIntent().getBooleanExtra(getString(R.string.put_extra_from_home_to_sim), false);

		passNotSet = getIntent().getBooleanExtra(getString(R.string.put_extra_from_home_to_sim_pass_not_set), false);

		// Whether the activity has been opened from settings
		fromSettings = getIntent().getBooleanExtra(getString(R.string.put_extra_from_settings), false);

		// Check whether the activity has been opened due to alarm
		fromTrigger = getIntent().getBooleanExtra(getString(R.string.put_extra_from_trigger), false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_0:
				appendDigit(0);
				break;
			case R.id.button_1:
				appendDigit(1);
				break;
			case R.id.button_2:
				appendDigit(2);
				break;
			case R.id.button_3:
				appendDigit(3);
				break;
			case R.id.button_4:
				appendDigit(4);
				break;
			case R.id.button_5:
				appendDigit(5);
				break;
			case R.id.button_6:
				appendDigit(6);
				break;
			case R.id.button_7:
				appendDigit(7);
				break;
			case R.id.button_8:
				appendDigit(8);
				break;
			case R.id.button_9:
				appendDigit(9);
				break;
			case R.id.ib_pin_delete:
				// Delete does nothing on an empty entry.
				if (pinBuffer != null && pinBuffer.length() > 0) {
					pinBuffer.deleteCharAt(pinBuffer.length() - 1);
					mEtPinPass.setText(pinBuffer.toString());
				}
				break;
			case R.id.ib_pin_done:
				checkPin();
				break;
			case R.id.btn_pin_forgot:
				showForgotPinDialog();
				break;
		}
	}

	@Override
	protected void onUserLeaveHint() {

		// Runs when the user leaves, for example with Home. 700 ms later PinCheckTask brings the
		// screen back if a from* flag is still set. The null check keeps repeated leaves from
		// stacking several checks.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new PinCheckTask(), 700L);
		}
		super.onUserLeaveHint();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only when finishing; a destroy without finishing unregisters the receiver in onDestroy
		// instead.
		if (isFinishing()) {
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			if (timeoutHandler != null) {
				timeoutHandler.removeCallbacksAndMessages(null);
			}
			if (unlockReceiver != null) {
				unregisterReceiver(unlockReceiver);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroyed without finishing, as on rotation, onStop left the receiver registered
		if (!isFinishing() && unlockReceiver != null) {
			unregisterReceiver(unlockReceiver);
		}
	}

	/**
	 * AlarmService starts immediately, while the sound and flashing are queued on timeoutHandler.
	 * Because they are queued, finishUnlock can cancel them if the right PIN arrives within delay
	 * ms. With delay 0, as from handleWrongPin, they run on the next pass of the main loop.
	 */
	private void startAlarmFlow(int delay) {
		Intent serviceIntent = new Intent(this, AlarmService.class);
		startService(serviceIntent);

		mTvPinTitle.setText(R.string.password_enter_pin_to_stop);

		// Shows the owner's contact details on the alarm screen when this preference is set.
		if (prefs.getAtaInAppBilling()) {
			showOwnerContactDialog();
		}
		timeoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (flashEnabled && handler != null) {
					handler.post(flashRunnable);
				}
				AlarmController.playAlarm(PinActivity.this);
			}
		}, delay);
	}

	private void checkPin() {
		// An action of null, or one other than the two handled here, makes Done do nothing. An
		// entry that is not exactly four digits counts as a wrong attempt, just like a mismatch.
		if ("com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN".equalsIgnoreCase(getIntent().getAction())) {
			if (pinBuffer != null && pinBuffer.length() == 4) {
				if (prefs.getPinPass() != null && prefs.getPinPass().equalsIgnoreCase(pinBuffer.toString())) {
					finishUnlock();
				} else {
					mTvPinTitle.setText(R.string.password_do_not_match);
					handleWrongPin();
				}
			} else {
				mTvPinTitle.setText(R.string.pin_four_digit);
				handleWrongPin();
			}
		}

		// Create mode takes two passes: the first four-digit entry is remembered, and the second
		// must equal it.
		if ("com.obberio.antitheftalarm.action.PinActivity.CREATE_PIN".equalsIgnoreCase(getIntent().getAction())) {
			if (pinBuffer != null && pinBuffer.length() == 4) {
				if (!firstEntryDone) {
					firstEntryDone = true;
					savedPin = pinBuffer.toString();
					mTvPinTitle.setText(R.string.retype_password);


					// A fresh builder also clears any digits left in the old one.
					pinBuffer = null;
					pinBuffer = new StringBuilder();
					mEtPinPass.setText("");
				} else {
					// On a match the PIN is stored, the password is marked as set and the pattern
					// state is turned off. On a mismatch both entries start over without counting
					// a failed attempt.
					if (savedPin.equalsIgnoreCase(pinBuffer.toString())) {
						prefs.setPinPass(pinBuffer.toString());
						prefs.setPassSet(true);
						prefs.setPatternState(false);
						if (passNotSet) {
							startActivity(new Intent(this, SimActivity.class));
						}
						finish();
					} else {
						Toast.makeText(this, R.string.password_do_not_match, Toast.LENGTH_SHORT).show();
						firstEntryDone = false;
						mTvPinTitle.setText(R.string.password_enter_pin);

						savedPin = "";
						pinBuffer = null;
						pinBuffer = new StringBuilder();
						mEtPinPass.setText("");
					}
				}
			} else {
				// A short entry in create mode resets both entries but carries no penalty.
				mTvPinTitle.setText(R.string.pin_four_digit);

				savedPin = "";
				pinBuffer = null;
				pinBuffer = new StringBuilder();
				mEtPinPass.setText("");
			}
		}
	}

	/**
	 * The order matters: monitoring services stop and their modes are stored as inactive,
	 * AlarmService stops, and a still-pending delayed alarm start is cancelled. The alarm is
	 * stopped only if the preferences say it is ringing. The set flags then choose where to go
	 * next; each flag is cleared before its activity starts.
	 */
	private void finishUnlock() {
		// Stop all the monitoring services
		com.obberio.antitheftalarm.monitor.AlarmController.stopChargerService(this);
		com.obberio.antitheftalarm.monitor.AlarmController.stopMotionService(this);
		com.obberio.antitheftalarm.monitor.AlarmController.stopProximityService(this);

		prefs.setChargerModeActive(false);
		prefs.setMotionModeActive(false);
		prefs.setProximityModeActive(false);

		stopService(new Intent(PinActivity.this, AlarmService.class));

		if (timeoutHandler != null) {
			timeoutHandler.removeCallbacksAndMessages(null);
		}

		if (prefs.getAlarmRingingState()) {
			AlarmController.stopAlarm(this);
		}

		if (fromHomeToSim) {
			Intent intent = new Intent(PinActivity.this, SimActivity.class);
			fromHomeToSim = false;
			startActivity(intent);
			finish();
		}

		if (fromSettings) {
			Intent intent = new Intent(PinActivity.this, PasswordChangeActivity.class);
			fromSettings = false;
			startActivity(intent);
			finish();
		}

		if (fromMain || fromTrigger) {
			Intent intent = new Intent(PinActivity.this, MainActivity.class);
			// Clear the activities above MainActivity
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(getString(R.string.put_extra_show_iad), true);
			fromMain = false;
			fromTrigger = false;
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Clears the entry and counts the attempt. The alarm sounds with no delay only when the screen
	 * was opened with a from* flag.
	 */
	private void handleWrongPin() {
		// If PIN is wrong, stop monitoring services
		com.obberio.antitheftalarm.monitor.AlarmController.stopChargerService(this);
		com.obberio.antitheftalarm.monitor.AlarmController.stopMotionService(this);
		com.obberio.antitheftalarm.monitor.AlarmController.stopProximityService(this);

		prefs.setChargerModeActive(false);
		prefs.setMotionModeActive(false);
		prefs.setProximityModeActive(false);

		mEtPinPass.setText("");
		pinBuffer = null;
		pinBuffer = new StringBuilder();

		failedAttempts++;

		if (failedAttempts > 2) {
			failedAttempts = 0;
			mForgotPin.setVisibility(View.VISIBLE);
		}

		if (fromMain || fromAuth || fromHomeToSim || fromSettings || fromTrigger) {
			startAlarmFlow(0);
		}
	}

	/**
	 * The dialog can be closed only with OK. An account email that passes the address pattern is
	 * prefilled and the send-link step is shown; otherwise the update step is shown first. The
	 * steps go update email, send link, then verify. A Firebase failure or a missing signed-in
	 * user leads to goToAuthUi.
	 */
	private void showForgotPinDialog() {

		user = FirebaseAuth.getInstance().getCurrentUser();

		// inflate with a non-null root attaches to it and returns that root, so customView is the
		// new LinearLayout that wraps the dialog layout. The findViewById calls below search
		// inside it.
		final View customView = LayoutInflater.from(this).inflate(R.layout.dialog_forgot, new LinearLayout(this));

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

		emailField = customView.findViewById(R.id.et_forgot_email);
		updateButton = customView.findViewById(R.id.btn_forgot_update);
		sendLinkButton = customView.findViewById(R.id.btn_forgot_send_link);
		verifyLinkButton = customView.findViewById(R.id.btn_forgot_verify_link);
		verifyText = customView.findViewById(R.id.tv_forgot_verify);

		if (user != null && user.getEmail() != null) {
			// Check for previously set email address
			if (Patterns.EMAIL_ADDRESS.matcher(user.getEmail()).matches()) {
				emailField.setText(user.getEmail());
				sendLinkButton.setVisibility(View.VISIBLE);
			} else {
				updateButton.setVisibility(View.VISIBLE);
			}
		} else {
			updateButton.setVisibility(View.VISIBLE);
		}

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Disabled while the request is in flight to stop repeated taps; it is re-enabled
				// after a validation error or a failure.
				updateButton.setClickable(false);
				if (Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
					if (user != null) {
						user.updateEmail(emailField.getText().toString())
								.addOnCompleteListener(new OnCompleteListener<Void>() {
									@Override
									public void onComplete(Task<Void> task) {
										if (task.isSuccessful()) {
											updateButton.setVisibility(View.GONE);
											sendLinkButton.setVisibility(View.VISIBLE);
										} else {
											if (task.getException() != null) {
												Toast.makeText(PinActivity.this, task.getException().getMessage(),
														Toast.LENGTH_LONG).show();
											} else {
												Toast.makeText(PinActivity.this, getString(android.R.string.unknownName),
														Toast.LENGTH_LONG).show();
											}
											updateButton.setClickable(true);
											goToAuthUi();
										}
									}
								});
					} else {
						goToAuthUi();
					}
				} else {
					emailField.setError(getString(R.string.sim_email_error));
					updateButton.setClickable(true);
				}
			}
		});

		sendLinkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same guard as updateButton: re-enabled only after an invalid address or a failed
				// send.
				sendLinkButton.setClickable(false);
				if (Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
					if (user != null) {
						// A link only proves the address when it was not verified before
						verifiedBeforeLink = user.isEmailVerified();
						user.sendEmailVerification()
								.addOnCompleteListener(new OnCompleteListener<Void>() {
									@Override
									public void onComplete(Task<Void> task) {
										if (task.isSuccessful()) {
											sendLinkButton.setVisibility(View.GONE);
											verifyText.setVisibility(View.VISIBLE);
											verifyLinkButton.setVisibility(View.VISIBLE);
										} else {
											if (task.getException() != null) {
												Toast.makeText(PinActivity.this, task.getException().getMessage(),
														Toast.LENGTH_LONG).show();
											} else {
												Toast.makeText(PinActivity.this, getString(android.R.string.unknownName),
														Toast.LENGTH_LONG).show();
											}
											sendLinkButton.setClickable(true);
											goToAuthUi();
										}
									}
								});
					} else {
						goToAuthUi();
					}
				} else {
					emailField.setError(getString(R.string.sim_email_error));
					sendLinkButton.setClickable(true);
				}
			}
		});

		verifyLinkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				verifyLinkButton.setClickable(false);
				if (user != null) {
					// Read the user again: the link was opened outside the app
					user.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							// Success clears the password-set flag and sets only fromSettings, so
							// finishUnlock stops everything and opens PasswordChangeActivity to
							// set a new password.
							if (!verifiedBeforeLink && user.isEmailVerified()) {
								forgotDialog.dismiss();
								prefs.setPassSet(false);
								fromAuth = fromMain = fromHomeToSim = fromTrigger = false;
								fromSettings = true;
								finishUnlock();
							} else {
								Toast.makeText(PinActivity.this, getString(android.R.string.unknownName), Toast.LENGTH_LONG).show();
								goToAuthUi();
							}
						}
					});
				} else {
					goToAuthUi();
				}
			}
		});
	}

	/**
	 * Clears every from* flag first, so key blocking and the relaunch check stop once the activity
	 * has finished.
	 */
	private void goToAuthUi() {
		fromAuth = fromSettings = fromTrigger = fromMain = fromHomeToSim = false;
		forgotDialog.dismiss();
		startActivity(new Intent(PinActivity.this, AuthUiActivity.class).putExtra(getString(R.string.put_extra_from_trigger), 46791));
		finish();
	}

	/**
	 * Presses after the fourth digit are ignored, so a fifth digit leaves "1234" unchanged.
	 */
	private void appendDigit(int digit) {
		if (pinBuffer != null && pinBuffer.length() < 4) {
			pinBuffer.append(digit);
			mEtPinPass.setText(pinBuffer.toString());
		}
	}

	private void showOwnerContactDialog() {

		// Shown only when a user name is stored; the message lists that name followed by three
		// phone numbers.
		if (!"".equalsIgnoreCase(prefs.getUserName())) {
			new MaterialDialog.Builder(this)
					.backgroundColor(getResources().getColor(R.color.color_300))
					.title(getString(android.R.string.dialog_alert_title))
					.titleColor(ContextCompat.getColor(this, R.color.text_color_primary))
					.content(getString(R.string.sim_contact_owner) + ' ' + prefs.getUserName() + '\n' +
							prefs.getPhoneNo1() + '\n' + prefs.getPhoneNo2() + '\n' + prefs.getPhoneNo3())
					.contentColor(ContextCompat.getColor(this, R.color.text_color_secondary))
					.positiveText(getString(android.R.string.ok))
					.cancelable(false)
					.canceledOnTouchOutside(false)
					.keyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Returns true for these keys, so the dialog's key listener consumes
							// them and OK stays the only way to close it.
							return event.getKeyCode() == KeyEvent.KEYCODE_BACK ||
									event.getKeyCode() == KeyEvent.KEYCODE_MENU ||
									event.getKeyCode() == KeyEvent.KEYCODE_POWER ||
									event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ||
									event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ||
									event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP;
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
	 * While any from* flag is set, the listed keys return true and are consumed. Every other key
	 * returns false without calling super, so it never reaches the window's views either.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (fromMain || fromAuth || fromHomeToSim || fromSettings || fromTrigger) {
			return (event.getKeyCode() == KeyEvent.KEYCODE_BACK ||
					event.getKeyCode() == KeyEvent.KEYCODE_MENU ||
					event.getKeyCode() == KeyEvent.KEYCODE_POWER ||
					event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ||
					event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ||
					event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP);
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Runs on the Timer's thread. It relaunches this activity in compare mode with the trigger
	 * extra; SINGLE_TOP with CLEAR_TOP brings the existing instance forward through onNewIntent.
	 * alarmDelay is set to 0 beforehand so the relaunch rings immediately. FLAG_UPDATE_CURRENT
	 * replaces the extras of an existing pending intent that has the same request code. A
	 * cancelled PendingIntent is only logged to Crashlytics.
	 */
	private class PinCheckTask extends TimerTask {
		PinCheckTask() {
		}

		@Override
		public void run() {
			// Ends the timer's thread; the next leave schedules a check again
			timer.cancel();
			timer = null;
			if (fromMain || fromAuth || fromHomeToSim || fromSettings || fromTrigger) {
				alarmDelay = 0;
				Intent intent = new Intent("com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN", null, PinActivity.this, PinActivity.class);
				intent.putExtra(getString(R.string.put_extra_from_trigger), true);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				PendingIntent pendingIntent = PendingIntent.getActivity(PinActivity.this, 468527451, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				try {
					pendingIntent.send();
				} catch (PendingIntent.CanceledException e) {
					Crashlytics.logException(e);
				}
			}

		}
	}
}
