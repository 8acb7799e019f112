/*
 * Counts down an alarm delay and, when it finishes, starts the alarm through AppPrefs with the
 * stored context. Ticks do nothing, so only the total duration matters.
 */
package com.obberio.antitheftalarm.view;

import android.content.Context;
import android.os.CountDownTimer;

import com.obberio.antitheftalarm.util.AppPrefs;

/**
 * An alarm delay: the alarm sounds when it runs out.
 */
class AlarmCountdownTimer extends CountDownTimer {
	private final Context context;

	AlarmCountdownTimer(Context context, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.context = context;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		AppPrefs.startAlarm(context);
	}
}
