/*
 * Passes '4' to PinDigitListener, which appends it on each click.
 */
package com.obberio.antitheftalarm.view;

/**
 * Types 4 into PasswordPin's field.
 */
public class PinDigit4Listener extends PinDigitListener {

	public PinDigit4Listener(PasswordPin passwordPin) {
		super(passwordPin, '4');
	}
}
