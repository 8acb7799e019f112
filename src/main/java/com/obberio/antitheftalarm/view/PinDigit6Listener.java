/*
 * Passes '6' to PinDigitListener, which appends it on each click.
 */
package com.obberio.antitheftalarm.view;

/**
 * Types 6 into PasswordPin's field.
 */
public class PinDigit6Listener extends PinDigitListener {

	public PinDigit6Listener(PasswordPin passwordPin) {
		super(passwordPin, '6');
	}
}
