/*
 * Removes the last typed digit from PasswordPin's buffer and shows the buffer again; when the
 * buffer is empty it does nothing.
 */
package com.obberio.antitheftalarm.view;

import android.view.View;

/**
 * Removes the last digit from PasswordPin's field.
 */
public class PinDeleteListener implements View.OnClickListener {
	private final PasswordPin passwordPin;

	public PinDeleteListener(PasswordPin passwordPin) {
		this.passwordPin = passwordPin;
	}

	@Override
	public void onClick(View v) {
		int length = passwordPin.pinBuilder.length();
		// The check keeps length - 1 from reaching -1.
		if (length > 0) {
			passwordPin.pinBuilder.deleteCharAt(length - 1);
			passwordPin.pinField.setText(passwordPin.pinBuilder);
		}
	}
}
