/*
 * Adds nothing to AlarmCountdownTimer; its constructor only narrows the context to a PasswordPin.
 */
package com.obberio.antitheftalarm.view;

/**
 * The alarm delay of PasswordPin.
 */
public class PinCountdownTimer extends AlarmCountdownTimer {

	public PinCountdownTimer(PasswordPin activity, long millisInFuture, long countDownInterval) {
		super(activity, millisInFuture, countDownInterval);
	}
}
