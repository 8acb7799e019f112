/*
 * Passes '8' to PinDigitListener, which appends it on each click.
 */
package com.obberio.antitheftalarm.view;

/**
 * Types 8 into PasswordPin's field.
 */
public class PinDigit8Listener extends PinDigitListener {

	public PinDigit8Listener(PasswordPin passwordPin) {
		super(passwordPin, '8');
	}
}
