/*
 * Resets PasswordPin's typed digits and its shown text together, so the buffer and the field stay
 * in step.
 */
package com.obberio.antitheftalarm.view;

/**
 * Empties PasswordPin's field after a wrong PIN has been shown.
 */
public class PinClearRunnable implements Runnable {
	private final PasswordPin passwordPin;

	public PinClearRunnable(PasswordPin passwordPin) {
		this.passwordPin = passwordPin;
	}

	@Override
	public void run() {
		passwordPin.pinBuilder.setLength(0);
		passwordPin.pinField.setText("");
	}
}
