/*
 * Passes '0' to PinDigitListener, which appends it on each click.
 */
package com.obberio.antitheftalarm.view;

/**
 * Types 0 into PasswordPin's field.
 */
public class PinDigit0Listener extends PinDigitListener {

	public PinDigit0Listener(PasswordPin passwordPin) {
		super(passwordPin, '0');
	}
}
