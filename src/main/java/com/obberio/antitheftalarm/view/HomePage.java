/*
 * Main screen. It shows and restores the charger and motion alarm buttons from preferences, themes
 * its views green or blue, and blocks leaving while an alarm mode is active and a password is set.
 * onCreate may wipe preferences, forces both modes and alarmRinging off, shows the EULA dialog
 * until it is agreed, and wires click listeners that live in separate classes. onStart and
 * onNewIntent repaint the mode buttons. onPause disables clicks, and onResume turns them back on,
 * clears notifications, and reapplies the theme, logo and menu. onDestroy turns both modes off and
 * stops the charger, movement and alarm services. State is shared with the background code through
 * preference keys such as ChargerModeActive, MovementModeActive, passSet and isPattern.
 */
package com.obberio.antitheftalarm.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.util.AppPrefs;
import com.obberio.antitheftalarm.util.ThemeUtils;

public class HomePage extends Activity {
	/**
	 * Set in onCreate. dispatchKeyEvent, onBackPressed and the lifecycle methods all read from it.
	 */
	SharedPreferences preferences;
	ImageButton motionButton;
	ImageButton chargerButton;
	private DisplayMetrics metrics;
	Intent launchIntent;
	Dialog eulaDialog;
	CheckBox donShowCheckBox;

	Dialog proDialog;
	private Menu menu;
	private MenuInflater inflater;
	private View layout;
	private ImageView headingLogo;
	private Button settingsButton;
	private Button rateButton;
	private Button moreAppsButton;
	private Button shareButton;

	/**
	 * Starts the Password Pin/Pattern Screen based on activity context.
	 */
	final void openPasswordScreen() {
		// isPattern defaults to true, so the pattern screen opens unless PIN was chosen.
		if (preferences.getBoolean("isPattern", true)) {
			Intent i = new Intent(this, PasswordPattern.class);
			i.putExtra("fromHomePage", true);
			startActivity(i);
		} else {
			Intent i = new Intent(getBaseContext(), PasswordPin.class);
			i.putExtra("fromHomePage", true);
			startActivity(i);
		}
	}

	/*
	 * Displays Password Dialog based on Context.
	 */

	final void showPasswordDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The Back key cannot dismiss this dialog. The OK and Cancel handlers are given the dialog
		// so they can act on it.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.askpassword);

		final View okButton = dialog.findViewById(R.id.okbutton);
		final View cancelButton = dialog
				.findViewById(R.id.cancelbutton);

		okButton.setOnClickListener(new AskPasswordOkClick(this, dialog));

		cancelButton
				.setOnClickListener(new AskPasswordCancelClick(this, dialog));

		dialog.show();

	}

	final int getChargerIcon() {
		// Green and no theme share charger_on; only blue gets its own icon.
		return ThemeUtils.isGreenTheme(this) ? R.drawable.charger_on
				: ThemeUtils.isBlueTheme(this) ? R.drawable.charger_blue_on
						: R.drawable.charger_on;
	}

	final int getMotionIcon() {
		return ThemeUtils.isGreenTheme(this) ? R.drawable.motion_on
				: ThemeUtils.isBlueTheme(this) ? R.drawable.motion_blue_on
						: R.drawable.motion_on;
	}
	
	private int getActivatedLogo() {
		// Only blue gets variant 7; green and no theme share variant 1.
		return ThemeUtils.isBlueTheme(this) ? R.drawable.activated_logo_7
				: R.drawable.activated_logo_1;
	}
	
	final void refreshLogo() {
		// If either mode is active, the activated logo is shown.
		if (preferences.getBoolean("ChargerModeActive", false)
				|| preferences.getBoolean("MovementModeActive", false)) {
			headingLogo.setBackgroundResource(getActivatedLogo());
		} else {
			headingLogo
					.setBackgroundResource(R.drawable.deactivated_logo_6);
		}
	}
	
	private int getMenuRes() {
		return ThemeUtils.isGreenTheme(this) ? R.menu.menu : ThemeUtils
				.isBlueTheme(this) ? R.menu.menu_blue
				: R.menu.menu;
	}
	
	private int getMotionStyle() {
		// Unlike the icon helpers, this falls back to the blue style, which matches applyTheme
		// switching to blue when no theme is set.
		return ThemeUtils.isGreenTheme(this) ? R.drawable.motion_style
				: ThemeUtils.isBlueTheme(this) ? R.drawable.motion_blue_style
						: R.drawable.motion_blue_style;
	}

	final int getChargerStyle() {
		return ThemeUtils.isGreenTheme(this) ? R.drawable.charger_style
				: ThemeUtils.isBlueTheme(this) ? R.drawable.charger_blue_style
						: R.drawable.charger_blue_style;
	}

	private void showProDialog() {

		final Dialog dialog = new Dialog(HomePage.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pro_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.roundedlayout);
		final Button downloadButton = (Button) dialog
				.findViewById(R.id.customDialog_download);
		final Button remindButton = (Button) dialog
				.findViewById(R.id.customDialog_remindlater);
		donShowCheckBox = (CheckBox) dialog
				.findViewById(R.id.customDialog_donshow);

		downloadButton.setOnClickListener(new ProDialogDownloadClick(
				HomePage.this, dialog));
		remindButton.setOnClickListener(new ProDialogRemindClick(HomePage.this,
				dialog));
		donShowCheckBox.setOnClickListener(new DontShowCheckClick(HomePage.this));
		dialog.setOnCancelListener(new ProDialogCancelListener(HomePage.this));
		dialog.show();
	}

	
	public void applyTheme() {
		// Green is checked before blue. If both flags are true, both blocks run and the blue
		// backgrounds are the ones that stay.
		if (ThemeUtils.isGreenTheme(this)) {
			rateButton.setBackgroundResource(R.drawable.rate_style);
			settingsButton.setBackgroundResource(R.drawable.settings_style);
			shareButton.setBackgroundResource(R.drawable.share_style);
			moreAppsButton.setBackgroundResource(R.drawable.more_style);
			layout.setBackgroundResource(R.drawable.background_style);
			findViewById(R.id.vertical_bar1).setBackgroundResource(
					R.drawable.horizontalbar_style);
			findViewById(R.id.vertical_bar2).setBackgroundResource(
					R.drawable.horizontalbar_style);
			findViewById(R.id.vertical_bar3).setBackgroundResource(
					R.drawable.horizontalbar_style);
			findViewById(R.id.vertical_bar4).setBackgroundResource(
					R.drawable.horizontalbar_style);
		}

		if (ThemeUtils.isBlueTheme(this)) {
			rateButton.setBackgroundResource(R.drawable.rate_blue_style);
			settingsButton
					.setBackgroundResource(R.drawable.settings_blue_style);
			shareButton.setBackgroundResource(R.drawable.share_blue_style);
			moreAppsButton.setBackgroundResource(R.drawable.more_blue_style);
			layout.setBackgroundResource(R.drawable.background_blue_style);
			findViewById(R.id.vertical_bar1).setBackgroundResource(
					R.drawable.horizontalbar_blue_style);
			findViewById(R.id.vertical_bar2).setBackgroundResource(
					R.drawable.horizontalbar_blue_style);
			findViewById(R.id.vertical_bar3).setBackgroundResource(
					R.drawable.horizontalbar_blue_style);
			findViewById(R.id.vertical_bar4).setBackgroundResource(
					R.drawable.horizontalbar_blue_style);
		}

		// With no theme set, this stores blue and calls itself once more. That ends only if
		// ThemeUtils reads the BLUIE flag written here; otherwise it would keep calling itself.
		if (!ThemeUtils.isGreenTheme(this) && !ThemeUtils.isBlueTheme(this)) {
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("GREENIE", false);
			editor.putBoolean("BLUIE", true);
			editor.commit();
			applyTheme();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean chargerMode = preferences.getBoolean("ChargerModeActive", false);
		boolean movementMode = preferences.getBoolean("MovementModeActive",
				false);
		// On each Back key-down with no mode active, the pro dialog appears once ProDialogCount is
		// above 4 (that is, 5 or more), unless DonShowProDialog is set. The key event is passed on
		// either way.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			int count = preferences.getInt("ProDialogCount", 0);
			if (movementMode || chargerMode)
				return super.dispatchKeyEvent(event);
			boolean proDialogFlag = preferences.getBoolean("DonShowProDialog",
					false);
			if (!proDialogFlag && count > 4) {
				showProDialog();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		boolean passwordSet = preferences.getBoolean("passSet", false);
		boolean chargerMode = preferences.getBoolean("ChargerModeActive", false);
		boolean movementMode = preferences.getBoolean("MovementModeActive",
				false);
		// Back leaves the screen normally unless a password is set and a mode is active. In that
		// case the password screen opens instead.
		if (!passwordSet) {
			super.onBackPressed();
		} else {
			if (chargerMode || movementMode) {
				openPasswordScreen();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homescreen);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		// Screens 480 px wide or narrower get 14 sp labels so the text fits.
		if (width < 481) {
			TextView charger = (TextView) findViewById(R.id.tv_home_page_charger);
			TextView movement = (TextView) findViewById(R.id.tv_home_page_movement);
			charger.setTextSize(14);
			movement.setTextSize(14);
		}
		preferences = AppPrefs
				.getPreferences(this);
		// Unless reset is stored as true, the whole preference file is cleared on every create.
		// That removes EULA agreement, password and theme flags too.
		if (!preferences.getBoolean("reset", false)) {
			final SharedPreferences.Editor edit = preferences.edit();
			edit.clear();
			edit.commit();
		}
		// A fresh create assumes no mode is armed and no alarm is ringing, so stale flags left by
		// a killed process do not show buttons as active.
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("ChargerModeActive", false);
		editor.putBoolean("MovementModeActive", false);
		editor.putBoolean("alarmRinging", false);
		editor.commit();

		// Shown on each create until EulaAgreed is true. The dialog cannot be cancelled, so only
		// the agree and cancel handlers act on it.
		if (!preferences.getBoolean("EulaAgreed", false)) {
			// Custom dialog
			eulaDialog = new Dialog(this, R.style.DialogAnimation);
			eulaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			eulaDialog.setContentView(R.layout.eula_dialog);
			eulaDialog.setCancelable(false);
			Button agree = (Button) eulaDialog.findViewById(R.id.agree);
			Button cancel = (Button) eulaDialog.findViewById(R.id.cancel);
			TextView text = (TextView) eulaDialog.findViewById(R.id.text);
			text.setText(AppPrefs.getEulaText(getBaseContext()));
			agree.setOnClickListener(new EulaAgreeClick(HomePage.this));
			cancel.setOnClickListener(new EulaCancelClick(HomePage.this));

			// now that the dialog is set up, it's time to show it
			eulaDialog.show();
		}
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
		if (AppPrefs.shouldShowAds(this)) {
			adLayout.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the ads but keeps their space in the layout.
			adLayout.setVisibility(View.INVISIBLE);
		}
		layout = findViewById(R.id.homepagelayout);
		headingLogo = (ImageView) findViewById(R.id.heading_logo);
		motionButton = (ImageButton) findViewById(R.id.btn_activate_motion_alarm);
		chargerButton = (ImageButton) findViewById(R.id.btn_activate_charger_alarm);
		settingsButton = (Button) findViewById(R.id.btn_settings);
		rateButton = (Button) findViewById(R.id.btn_rate);
		moreAppsButton = (Button) findViewById(R.id.btn_moreapps);
		shareButton = (Button) findViewById(R.id.btn_share);
		
		shareButton.setOnClickListener(new ShareClick(HomePage.this));
		rateButton.setOnClickListener(new RateClick(HomePage.this));
		moreAppsButton.setOnClickListener(new MoreAppsClick(HomePage.this));
		
		chargerButton.setOnClickListener(new ChargerButtonClick(HomePage.this));
		motionButton.setOnClickListener(new MotionButtonClick(HomePage.this));
		settingsButton.setOnClickListener(new SettingsButtonClick(HomePage.this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so that onResume can re-inflate the menu for the current theme.
		this.menu = menu;
		inflater = getMenuInflater();
		inflater.inflate(getMenuRes(), menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Fetched again rather than using the field, and committed before the services are
		// stopped.
		final SharedPreferences.Editor editor = AppPrefs.getPreferences(this).edit();
		editor.putBoolean("ChargerModeActive", false);
		editor.putBoolean("MovementModeActive", false);
		editor.commit();
		com.obberio.antitheftalarm.background.BackgroundControl
				.stopChargerService(this);
		com.obberio.antitheftalarm.background.BackgroundControl
				.stopMovementService(this);
		com.obberio.antitheftalarm.background.BackgroundControl
				.stopAlarmService(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Repaints the mode buttons the same way onStart does, for when the activity is brought
		// back with a new intent.
		boolean isChargerActive = preferences.getBoolean("ChargerModeActive",
				false);
		boolean isMotionActive = preferences.getBoolean("MovementModeActive",
				false);

		if (isMotionActive)
			motionButton.setBackgroundResource(getMotionIcon());
		else
			motionButton.setBackgroundResource(getMotionStyle());
		if (isChargerActive)
			chargerButton.setBackgroundResource(getChargerIcon());
		else
			chargerButton.setBackgroundResource(getChargerStyle());
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the help item is handled, and true is returned for every item.
		switch (item.getItemId()) {

		case R.id.help:
			new com.obberio.antitheftalarm.util.HelpDialog(
					HomePage.this).show();
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Clicks stay off while the activity is paused and come back in onResume.
		chargerButton.setClickable(false);
		motionButton.setClickable(false);
		rateButton.setClickable(false);
		moreAppsButton.setClickable(false);
		shareButton.setClickable(false);
		settingsButton.setClickable(false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		final NotificationManager mNM = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the charger notification and any others, since the user is now in the app.
		mNM.cancelAll();

		chargerButton.setClickable(true);
		motionButton.setClickable(true);
		rateButton.setClickable(true);
		moreAppsButton.setClickable(true);
		shareButton.setClickable(true);
		settingsButton.setClickable(true);
		// inflater is set only once onCreateOptionsMenu has run, so this skips the first resume
		// and re-themes the menu on later ones.
		if (inflater != null) {
			inflater = getMenuInflater();
			menu.clear();
			inflater.inflate(getMenuRes(), menu);
			super.onCreateOptionsMenu(menu);
		}
		
		applyTheme();
		refreshLogo();
		super.onResume();
	}

	@Override
	protected void onStart() {
		boolean isChargerActive = preferences.getBoolean("ChargerModeActive",
				false);
		boolean isMotionActive = preferences.getBoolean("MovementModeActive",
				false);

		if (isMotionActive)
			motionButton.setBackgroundResource(getMotionIcon());
		else
			motionButton.setBackgroundResource(getMotionStyle());
		if (isChargerActive)
			chargerButton.setBackgroundResource(getChargerIcon());
		else
			chargerButton.setBackgroundResource(getChargerStyle());
		super.onStart();
		// Analytics tracking starts after super.onStart and stops in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);

	}
}
