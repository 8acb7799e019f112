/*
 * Passes '9' to PinDigitListener, which appends it on each click.
 */
package com.obberio.antitheftalarm.view;

/**
 * Types 9 into PasswordPin's field.
 */
public class PinDigit9Listener extends PinDigitListener {

	public PinDigit9Listener(PasswordPin passwordPin) {
		super(passwordPin, '9');
	}
}
