/*
 * Handles device boot. If the stored state says the alarm was ringing when the device went down,
 * it clears that state and every mode flag and reopens the pattern or PIN unlock screen. After
 * that, whether or not the alarm was ringing, it runs a SIM change check when a non-null,
 * non-empty SIM detail string was stored earlier. All state is read and written through
 * AppPreferences.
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

public class BootCompletedReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context,Intent intent)
	{
		String action = intent.getAction();
		// The action is null-checked and compared case-insensitively, and any other broadcast
		// delivered here is ignored.
		if(action != null && action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED))
		{
			// If the alarm was ringing, reset the alarm ringing state and all modes
			AppPreferences settings = new AppPreferences(context);
			if(settings.getAlarmRingingState())
			{
				settings.setAlarmRingingState(false);
				// The mode flags are cleared only together with the ringing flag, and stay as
				// stored when the alarm was not ringing. The services set these flags in onCreate
				// and clear them in stopService, and a reboot ends them without that call.
				settings.setChargerModeActive(false);
				settings.setMotionModeActive(false);
				settings.setProximityModeActive(false);

				// Pull password screen
				if(settings.getPatternState())
				{
					// A receiver context has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed
					// to start an activity; the trigger extra is the same one the services put on
					// their unlock intents.
					Intent patternActivityIntent = new Intent("com.obberio.antitheftalarm.action.PatternActivity.COMPARE_PATTERN",null,context,PatternActivity.class);
					patternActivityIntent.putExtra(context.getString(R.string.put_extra_from_trigger),true);
					patternActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(patternActivityIntent);
				}
				else
				{
					Intent pinActivityIntent = new Intent("com.obberio.antitheftalarm.action.PinActivity.COMPARE_PIN",null,context,PinActivity.class);
					pinActivityIntent.putExtra(context.getString(R.string.put_extra_from_trigger),true);
					pinActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(pinActivityIntent);
				}
			}

			// Check sim
			if(!TextUtils.isEmpty(settings.getSimDetails()))
				new SimChangeMonitor(context).checkSimChange();
		}
	}
}
