/*
 * Passes '3' to PinDigitListener, which appends it on each click.
 */
package com.obberio.antitheftalarm.view;

/**
 * Types 3 into PasswordPin's field.
 */
public class PinDigit3Listener extends PinDigitListener {

	public PinDigit3Listener(PasswordPin passwordPin) {
		super(passwordPin, '3');
	}
}
