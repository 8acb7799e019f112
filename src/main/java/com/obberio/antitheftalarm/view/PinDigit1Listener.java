/*
 * Passes '1' to PinDigitListener, which appends it on each click.
 */
package com.obberio.antitheftalarm.view;

/**
 * Types 1 into PasswordPin's field.
 */
public class PinDigit1Listener extends PinDigitListener {

	public PinDigit1Listener(PasswordPin passwordPin) {
		super(passwordPin, '1');
	}
}
