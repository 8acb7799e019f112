/*
 * Shows TimerDialog the whole seconds left on each tick, and shows 0 when the count ends.
 */
package com.obberio.antitheftalarm.view;

import android.os.CountDownTimer;

/**
 * Shows the seconds left of the activation delay.
 */
public class TimerDialogCountdown extends CountDownTimer {
	private final TimerDialog timerDialog;

	public TimerDialogCountdown(TimerDialog timerDialog, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.timerDialog = timerDialog;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Adding 999 before dividing rounds up: 4001 ms left shows 5 and 4000 shows 4, so no tick
		// shows 0 before the end.
		timerDialog.timerText.setText(String.valueOf((millisUntilFinished + 999) / 1000));
	}

	@Override
	public void onFinish() {
		timerDialog.timerText.setText("0");
	}
}
