/*
 * Runs when the device finishes a locked boot. If the alarm was ringing, it clears that state and
 * the charger, motion and proximity modes, then opens the pattern or PIN check screen, chosen by
 * the stored pattern flag and marked as started from a trigger. It then runs a SIM change check if
 * SIM details were stored.
 */
package com.obberio.antitheftalarm.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.activities.PatternActivity;
import com.obberio.antitheftalarm.activities.PinActivity;
import com.obberio.antitheftalarm.alarm.AppPreferences;
import com.obberio.antitheftalarm.monitor.SimChangeMonitor;

public class LockedBootCompletedReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		// The null check guards actions that carry no action string, and the comparison ignores
		// case.
		if(action != null &&
				action.equalsIgnoreCase(Intent.ACTION_LOCKED_BOOT_COMPLETED)){
			
			AppPreferences prefs=new AppPreferences(context);
			
			//alarm ringing?
			if(prefs.getAlarmRingingState()){
				
				//turn off all
				prefs.setAlarmRingingState(false);
				// Each mode flag is cleared before the check screen starts, so no mode stays
				// active after the reboot.
				prefs.setChargerModeActive(false);
				prefs.setMotionModeActive(false);
				prefs.setProximityModeActive(false);
				
				if(prefs.getPatternState()){
	    			//show pattern activity
	    			Intent intentPattern=new Intent("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN",null,context,PatternActivity.class);
	    			//from trigger
	    			intentPattern.putExtra(context.getString(R.string.put_extra_from_trigger), true);
	    			// A receiver context is not an activity, so starting an activity from it needs
	    			// a new task.
	    			intentPattern.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			context.startActivity(intentPattern);
					
				}else{
					//start pin activity
					Intent intentPin=new Intent("com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN",null,context,PinActivity.class);
	    			//from trigger
	    			intentPin.putExtra(context.getString(R.string.put_extra_from_trigger), true);
	    			intentPin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			context.startActivity(intentPin);
				}
			}
			
			//check sim
			if(!TextUtils.isEmpty(prefs.getSimDetails())){
				
				// The application context is passed because the monitor is built from a receiver
				// context that is only valid during this call.
				new SimChangeMonitor(context.getApplicationContext())
				.checkSimChange();
			}
		}
		
	}

}
