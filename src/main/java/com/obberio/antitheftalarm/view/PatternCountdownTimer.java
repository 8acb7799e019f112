/*
 * Adds nothing to AlarmCountdownTimer; its constructor only narrows the context to a
 * PasswordPattern.
 */
package com.obberio.antitheftalarm.view;

/**
 * The alarm delay of PasswordPattern.
 */
public class PatternCountdownTimer extends AlarmCountdownTimer {

	public PatternCountdownTimer(PasswordPattern activity, long millisInFuture, long countDownInterval) {
		super(activity, millisInFuture, countDownInterval);
	}
}
