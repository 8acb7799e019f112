/*
 * Passes '5' to PinDigitListener, which appends it on each click.
 */
package com.obberio.antitheftalarm.view;

/**
 * Types 5 into PasswordPin's field.
 */
public class PinDigit5Listener extends PinDigitListener {

	public PinDigit5Listener(PasswordPin passwordPin) {
		super(passwordPin, '5');
	}
}
