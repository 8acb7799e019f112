/*
 * Appends its digit to PasswordPin's buffer and shows the buffer again. Clicks are ignored once
 * the buffer holds PIN_LENGTH digits.
 */
package com.obberio.antitheftalarm.view;

import android.view.View;

/**
 * Types one digit into PasswordPin's field, up to the PIN's length.
 */
public class PinDigitListener implements View.OnClickListener {
	/**
	 * PinDoneListener also waits for this many digits before it acts, so every PIN it checks has
	 * exactly four.
	 */
	static final int PIN_LENGTH = 4;
	private final PasswordPin passwordPin;
	private final char digit;

	PinDigitListener(PasswordPin passwordPin, char digit) {
		this.passwordPin = passwordPin;
		this.digit = digit;
	}

	@Override
	public void onClick(View v) {
		if (passwordPin.pinBuilder.length() < PIN_LENGTH) {
			passwordPin.pinBuilder.append(digit);
			passwordPin.pinField.setText(passwordPin.pinBuilder);
		}
	}
}
