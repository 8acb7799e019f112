/*
 * Acts only on a full PIN and branches on the extras PasswordPin was opened with. fromSettings and
 * checkPasswordRetype select the setting flow, and comparePin selects checking before a change. A
 * match cancels any running alarm countdown. A miss raises the shared retry count and shows the
 * wrong-PIN title until pendingRunnable runs.
 */
package com.obberio.antitheftalarm.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.background.BackgroundControl;
import com.obberio.antitheftalarm.util.AppPrefs;

/**
 * Done on PasswordPin. From settings it takes the new PIN, then asks for it again
 * (CheckPassword_retype false, password_typed) and saves it when both match. Otherwise it compares
 * the PIN with the saved one: comparePin goes on to the password change, and an unlock from the
 * home page or a trigger stops the alarm and the modes. A wrong PIN starts the alarm countdown.
 */
public class PinDoneListener implements View.OnClickListener {
	private final PasswordPin passwordPin;

	public PinDoneListener(PasswordPin passwordPin) {
		this.passwordPin = passwordPin;
	}

	@Override
	public void onClick(View v) {
		String pin = passwordPin.pinBuilder.toString();
		// A short PIN is ignored silently, so Done does nothing until four digits are typed.
		if (pin.length() < PinDigitListener.PIN_LENGTH) {
			return;
		}
		SharedPreferences preferences = AppPrefs.getPreferences(passwordPin);
		if (passwordPin.fromSettings) {
			// On the first entry the PIN goes to a fresh PasswordPin as password_typed with retype
			// off, and this instance finishes so that back does not return to it.
			if (passwordPin.checkPasswordRetype) {
				Intent intent = new Intent(passwordPin, PasswordPin.class);
				intent.putExtra("fromSettings", true);
				intent.putExtra("CheckPassword_retype", false);
				intent.putExtra("password_typed", pin);
				passwordPin.startActivity(intent);
				passwordPin.finish();
			} else if (pin.equals(passwordPin.typedPassword)) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("user_pin", pin);
				editor.putBoolean("passSet", true);
				editor.putBoolean("isPattern", false);
				// passSet true and isPattern false make the PIN the active secret that
				// ChangePasswordClickListener and ModeButtonClick read.
				editor.commit();
				passwordPin.finish();
			} else {
				showWrongPin();
			}
		} else if (pin.equals(preferences.getString("user_pin", null))) {
			if (passwordPin.countdownTimer != null) {
				passwordPin.countdownTimer.cancel();
			}
			if (passwordPin.comparePin) {
				passwordPin.startActivity(new Intent(passwordPin, PasswordChange.class));
			} else {
				AppPrefs.stopAlarm(passwordPin);
				BackgroundControl.stopChargerMode(passwordPin);
				BackgroundControl.stopMovementMode(passwordPin);
				// Each successful unlock adds one to ProDialogCount; the pro dialog's listeners
				// set it back to 0.
				preferences.edit().putInt("ProDialogCount", preferences.getInt("ProDialogCount", 0) + 1).commit();
				Intent intent = new Intent(passwordPin, HomePage.class);
				// FLAG_ACTIVITY_CLEAR_TOP returns to an existing HomePage and drops the screens
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				passwordPin.startActivity(intent);
			}
			passwordPin.finish();
		} else {
			// retryCount is static, so it counts misses across PasswordPin instances.
			PasswordPin.retryCount++;
			showWrongPin();
			// Unlocking with a wrong PIN sounds the alarm after the alarm delay
			if (!passwordPin.comparePin && passwordPin.countdownTimer == null) {
				passwordPin.startCountdown();
			}
		}
	}

	private void showWrongPin() {
		passwordPin.titleText.setText(R.string.str_password_incorrect);
		if (passwordPin.handler == null) {
			passwordPin.handler = new Handler();
		}
		// The wrong-PIN title stays for 500 ms before pendingRunnable runs. The handler is created
		// on first use and then reused.
		passwordPin.handler.postDelayed(passwordPin.pendingRunnable, 500);
	}
}
