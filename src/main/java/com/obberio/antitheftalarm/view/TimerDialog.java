/*
 * Shows a small countdown window. onCreate reads "activation_delayval" in milliseconds, defaulting
 * to 5000, schedules TimerDialogTask to run once after that delay on a java.util.Timer, and starts
 * a countdown ticking every second over the same span. onDestroy cancels both.
 */
package com.obberio.antitheftalarm.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obberio.antitheftalarm.R;

import java.util.Timer;

public class TimerDialog extends Activity {
	/**
	 * The back and outside-touch handlers share this flag, so the hint toast appears at most once
	 * per instance.
	 */
	private boolean canShowHint = true;
	TextView timerText;
	private Timer timer;
	private TimerDialogCountdown countdown;

	@Override
	public void onBackPressed() {
		if(canShowHint) {
			canShowHint = false;
			Toast.makeText(TimerDialog.this,
					R.string.str_timer_dialog,
					Toast.LENGTH_SHORT).show();			
		}
	}

	@Override
	protected void onCreate(Bundle bundle){
		super.onCreate(bundle);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timerdialog);

		Intent intent = getIntent();
		int etimeInMilliSeconds = intent.getIntExtra("activation_delayval", 5*1000);

		timerText = (TextView) findViewById(R.id.tv_timer_dialog);
		timer = new Timer();
		// java.util.Timer runs the task on its own background thread, not the UI thread.
		timer.schedule(new TimerDialogTask(this), etimeInMilliSeconds);
		countdown = new TimerDialogCountdown(this, etimeInMilliSeconds, 1000L);
		countdown.start();
	}

	@Override
	protected void onDestroy() {
		// A screen created again counts anew, so this one's timer and countdown end here
		timer.cancel();
		countdown.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// With FLAG_WATCH_OUTSIDE_TOUCH set, taps outside arrive as ACTION_OUTSIDE and are
		// consumed here.
		if(MotionEvent.ACTION_OUTSIDE==event.getAction()){
				if(canShowHint) {
					canShowHint = false;
					Toast.makeText(TimerDialog.this,
							R.string.str_timer_dialog,
							Toast.LENGTH_SHORT).show();	
				}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
