/*
 * Passes '2' to PinDigitListener, which appends it on each click.
 */
package com.obberio.antitheftalarm.view;

/**
 * Types 2 into PasswordPin's field.
 */
public class PinDigit2Listener extends PinDigitListener {

	public PinDigit2Listener(PasswordPin passwordPin) {
		super(passwordPin, '2');
	}
}
