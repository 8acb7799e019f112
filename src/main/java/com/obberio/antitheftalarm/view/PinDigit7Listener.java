/*
 * Passes '7' to PinDigitListener, which appends it on each click.
 */
package com.obberio.antitheftalarm.view;

/**
 * Types 7 into PasswordPin's field.
 */
public class PinDigit7Listener extends PinDigitListener {

	public PinDigit7Listener(PasswordPin passwordPin) {
		super(passwordPin, '7');
	}
}
