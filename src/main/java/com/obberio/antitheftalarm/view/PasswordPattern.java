/*
 * Asks the user for the stored lock pattern by opening LockPatternActivity in compare mode, then
 * acts on the result it returns. onCreate reads the delay preference and the launch extras, and
 * starts the comparison with the saved pattern and one retry. It also starts a countdown when
 * launched with fromTrigger. A correct pattern stops the alarm and both monitoring modes, saves
 * the cleared flags and returns to HomePage. Any other handled result shows a toast and relaunches
 * this screen with fromTrigger set, so the countdown and the comparison both begin again.
 */
package com.obberio.antitheftalarm.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.util.AppPrefs;
import com.obberio.antitheftalarm.background.BackgroundControl;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.prefs.DisplayPrefs;
import group.pals.android.lib.ui.lockpattern.prefs.SecurityPrefs;

public class PasswordPattern extends Activity {
	/**
	 * onActivityResult reacts only to results that carry this request code.
	 */
	private static final int REQ_ENTER_PATTERN = 2;
	// Result codes returned by LockPatternActivity
	private static final int RESULT_FAILED = 2;
	private static final int RESULT_FORGOT_PATTERN = 3;

	/**
	 * This is static, so the value is shared by every instance, but it is only used as scratch
	 * space while the stored counter is incremented.
	 */
	private static int proDialogCount;
	private CountDownTimer countdownTimer;
	private int delayValue;
	private boolean fromHomePage;
	private boolean fromTrigger;

	/**
	 * The total length and the tick interval are both delayValue, so the timer runs a single
	 * period: 5000 gives one 5000 ms span. A value of 0 finishes almost at once.
	 */
	private void startCountdown() {
		countdownTimer = new PatternCountdownTimer(this, delayValue, delayValue);
		countdownTimer.start();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes these keys, so they never reach the default handling while this
		// screen is shown.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| event.getKeyCode() == KeyEvent.KEYCODE_POWER
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
				|| event.getKeyCode() == KeyEvent.KEYCODE_HOME
				|| event.getKeyCode() == KeyEvent.KEYCODE_MENU
				|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result cancels the pending countdown first, so it cannot fire after the user has
		// answered.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}

		switch (requestCode) {
		case REQ_ENTER_PATTERN:
			switch (resultCode) {
			case RESULT_OK:
				AppPrefs.stopAlarm(this);
				BackgroundControl.stopChargerMode(this);
				BackgroundControl.stopMovementMode(this);

				SharedPreferences sharedPreferences = AppPrefs
						.getPreferences(this);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// The counter defaults to 0 and is stored incremented: a stored 3 becomes 4.
				proDialogCount = sharedPreferences.getInt("ProDialogCount", 0);
				editor.putInt("ProDialogCount", proDialogCount + 1);
				editor.putBoolean("ChargerModeActive", false);
				editor.putBoolean("MovementModeActive", false);
				// commit writes synchronously, so the cleared mode flags are saved before HomePage
				// starts and reads them.
				editor.commit();

				finish();
				Intent intent = new Intent(this, HomePage.class);
				// With CLEAR_TOP, an existing HomePage in the task is brought forward and the
				// activities above it are removed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			// Cancel, failure and a forgotten pattern are all handled alike. The new instance sees
			// fromTrigger and restarts the countdown.
			case RESULT_CANCELED:
				Toast.makeText(this, R.string.str_password_incorrect,
						Toast.LENGTH_SHORT).show();

				finish();
				Intent cancelledIntent = new Intent(getApplicationContext(),
						PasswordPattern.class);
				cancelledIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				cancelledIntent.putExtra("fromTrigger", true);
				startActivity(cancelledIntent);
				break;
			case RESULT_FAILED:
				Toast.makeText(this, R.string.str_password_incorrect,
						Toast.LENGTH_SHORT).show();

				finish();
				Intent failedIntent = new Intent(getApplicationContext(),
						PasswordPattern.class);
				failedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				failedIntent.putExtra("fromTrigger", true);
				startActivity(failedIntent);
				break;
			case RESULT_FORGOT_PATTERN:
				Toast.makeText(this, R.string.str_password_incorrect,
						Toast.LENGTH_SHORT).show();

				finish();
				Intent forgotIntent = new Intent(getApplicationContext(),
						PasswordPattern.class);
				forgotIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				forgotIntent.putExtra("fromTrigger", true);
				startActivity(forgotIntent);
				break;
			}
			break;
		}
	}

	@Override
	public void onAttachedToWindow() {
		// These flags turn the screen on, keep it on, and show this window over the keyguard.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.passwordpattern);

		SharedPreferences sharedPreferences = AppPrefs
				.getPreferences(this);
		delayValue = sharedPreferences.getInt("delayValue", 0);

		final Intent intent = getIntent();
		fromHomePage = intent.getBooleanExtra("fromHomePage", false);
		fromTrigger = intent.getBooleanExtra("fromTrigger", false);

		char[] pattern = SecurityPrefs.getPattern(getBaseContext());
		Intent targetIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
				this, LockPatternActivity.class);
		targetIntent.putExtra(LockPatternActivity.EXTRA_PATTERN, pattern);
		targetIntent.putExtra("maxRetryCount", 1);
		// Every launch without fromTrigger marks the comparison request as coming from the home
		// page.
		if (!fromTrigger) {
			targetIntent.putExtra("fromHomePage", true);
		}
		startActivityForResult(targetIntent, REQ_ENTER_PATTERN);
		// Stealth mode is switched off so that the pattern is drawn visibly while it is entered.
		DisplayPrefs.setStealthMode(PasswordPattern.this, false);

		if (fromTrigger) {
			startCountdown();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// fromHomePage comes from the intent that created this instance, not the new one. Clearing
		// it means only the first redelivery starts a countdown.
		if (fromHomePage) {
			fromHomePage = false;
			startCountdown();
		}
	}
}
