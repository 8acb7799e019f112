/*
 * Lets the user pick pattern or PIN as the password; the two option rows pass their clicks to
 * listener classes. When the pattern activity launched with request code 1 returns RESULT_OK, the
 * pattern is saved in two places: the lock pattern library's security prefs, and the app
 * preferences as user_pattern. passSet and isPattern are then set true and this screen finishes.
 * Any other request code, or a cancelled result, leaves the screen open.
 */
package com.obberio.antitheftalarm.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.util.AppPrefs;
import com.obberio.antitheftalarm.util.ThemeUtils;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.prefs.SecurityPrefs;

public class PasswordChange extends Activity {
	private LinearLayout patternLayout;
	private LinearLayout pinLayout;	
	
	/**
	 * Only recolors the three bars. With neither theme flag set they keep the layout's own
	 * backgrounds.
	 */
	public void applyTheme() {
		if (ThemeUtils.isGreenTheme(this)) {
			findViewById(R.id.horizontalbar14).setBackgroundResource(
					R.drawable.horizontalbar_style);
			findViewById(R.id.horizontalbar15).setBackgroundResource(
					R.drawable.horizontalbar_style);
			findViewById(R.id.horizontalbar16).setBackgroundResource(
					R.drawable.horizontalbar_style);
		}
		if (ThemeUtils.isBlueTheme(this)) {
			findViewById(R.id.horizontalbar14).setBackgroundResource(
					R.drawable.horizontalbar_blue_style);
			findViewById(R.id.horizontalbar15).setBackgroundResource(
					R.drawable.horizontalbar_blue_style);
			findViewById(R.id.horizontalbar16).setBackgroundResource(
					R.drawable.horizontalbar_blue_style);
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// A RESULT_OK reply must carry this extra. Without it, pattern is null and saving
				// it throws.
				char[] pattern = data
						.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
				// Auto-save is turned on before the pattern is stored, so the library keeps it as
				// well.
				SecurityPrefs.setAutoSavePattern(this.getBaseContext(), true);
				SecurityPrefs.setPattern(this.getBaseContext(), pattern);
				final SharedPreferences.Editor prefs = AppPrefs.getPreferences(this).edit();
				// A string copy is kept in app preferences next to the library's copy.
				prefs.putString("user_pattern", new String(pattern));
				prefs.putBoolean("passSet", true);
				prefs.putBoolean("isPattern", true);
				prefs.commit();
				this.finish();

			}
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.choosepassword);
		// Must come after setContentView, since findViewById needs the inflated layout.
		applyTheme();
		patternLayout = (LinearLayout) findViewById(R.id.ll_pattern);
		pinLayout = (LinearLayout) findViewById(R.id.ll_pin);
		patternLayout.setOnClickListener(new PatternOptionClick(this));
		pinLayout.setOnClickListener(new PinOptionClick(this));
	}

}
