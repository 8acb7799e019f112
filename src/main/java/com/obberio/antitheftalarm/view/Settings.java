/*
 * Shows the settings screen. onCreate binds the checkboxes and spinners, restores their states
 * from the shared preferences, and gives each control a listener object that receives this
 * activity. The delay and ringtone spinners are filled from fixed string arrays and placed at the
 * indices stored under "sound", "delay" and "actdelayVal". Each time the screen resumes, it clears
 * the app's notifications and reapplies the theme backgrounds. onActivityResult opens
 * PasswordChange after a correct pattern and shows a toast after a wrong one.
 */
package com.obberio.antitheftalarm.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.util.AppPrefs;
import com.obberio.antitheftalarm.util.ThemeUtils;

public class Settings extends Activity 
{
	/**
	 * onActivityResult acts only on this request code; any other code reaches the outer default
	 * branch and is ignored.
	 */
	static final int REQ_ENTER_PATTERN = 2;
	// Result code returned by LockPatternActivity on a wrong pattern
	private static final int RESULT_FAILED = 2;

	/**
	 * These public static flags are shared across the app and are neither read nor written in this
	 * class.
	 */
	public static boolean colorPickerShown = false, blueThemeActive = false;
	SharedPreferences prefs;
	
	CheckBox chargerNotifyBox, vibrateBox, flashScreenBox, restartBox, stealthBox, batteryBox;
	private TextView changeText, changePasswordText;
	private View.OnClickListener proOptionListener;
	
	Spinner ringtoneSpinner;
	Spinner alarmDelaySpinner, activationDelaySpinner;
	
	static int selectedDelay;
	int delayIndex, soundIndex, activationDelayIndex;
	/**
	 * This is the display density, set in onCreate before applyCheckboxPadding converts 10 dp into
	 * pixels.
	 */
	private float density;
	static String themeName;
	
	/**
	 * Adds 10 dp to each checkbox's existing left padding. The value is rounded by adding 0.5
	 * before truncation: a density of 1.5 gives 15.5, which becomes 15 px. Calling this twice adds
	 * the padding twice.
	 */
	private void applyCheckboxPadding() {
		chargerNotifyBox.setPadding(
				chargerNotifyBox.getPaddingLeft()+(int) ((10*density)+0.5f),
				chargerNotifyBox.getPaddingTop(),
				chargerNotifyBox.getPaddingRight(),
				chargerNotifyBox.getPaddingBottom());
		vibrateBox.setPadding(
				vibrateBox.getPaddingLeft()+(int) ((10*density)+0.5f),
		vibrateBox.getPaddingTop(),
		vibrateBox.getPaddingRight(),
		vibrateBox.getPaddingBottom());
		flashScreenBox.setPadding(
				flashScreenBox.getPaddingLeft()+(int) ((10*density)+0.5f),
		flashScreenBox.getPaddingTop(),
		flashScreenBox.getPaddingRight(),
		flashScreenBox.getPaddingBottom());
		restartBox.setPadding(
				restartBox.getPaddingLeft()+(int) ((10*density)+0.5f),
				restartBox.getPaddingTop(),
				restartBox.getPaddingRight(),
				restartBox.getPaddingBottom());
		batteryBox.setPadding(
				batteryBox.getPaddingLeft()+(int) ((10*density)+0.5f),
				batteryBox.getPaddingTop(),
				batteryBox.getPaddingRight(),
				batteryBox.getPaddingBottom());
		stealthBox.setPadding(
				stealthBox.getPaddingLeft()+(int) ((10*density)+0.5f),
				stealthBox.getPaddingTop(),
				stealthBox.getPaddingRight(),
				stealthBox.getPaddingBottom());
	}

	public void showColorPicker(){
		// The orange, purple, pink and red buttons share proOptionListener, which onCreate
		// creates. Before onCreate has run, they would receive a null listener.
		final Dialog colorPickerDialog = new Dialog(this, R.style.DialogAnimation);
		colorPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Because the dialog is cancelable, back dismisses it without a theme choice. The
		// transparent window background leaves only the layout's own drawing visible.
		colorPickerDialog.setCancelable(true);
		colorPickerDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		colorPickerDialog.setContentView(R.layout.color_picker);
		Button greenButton = (Button) colorPickerDialog.findViewById(R.id.greenie);
		Button blueButton = (Button) colorPickerDialog.findViewById(R.id.bluie);

		Button orangeButton = (Button) colorPickerDialog.findViewById(R.id.orangie);
		orangeButton.setOnClickListener(proOptionListener);
		Button purpleButton = (Button) colorPickerDialog.findViewById(R.id.purplie);
		purpleButton.setOnClickListener(proOptionListener);
		Button pinkButton = (Button) colorPickerDialog.findViewById(R.id.pinkie);
		pinkButton.setOnClickListener(proOptionListener);
		Button redButton = (Button) colorPickerDialog.findViewById(R.id.reddie);
		redButton.setOnClickListener(proOptionListener);

		greenButton.setOnClickListener(new ColorPickerGreenListener(this, colorPickerDialog));
		blueButton.setOnClickListener(new ColorPickerBlueListener(this, colorPickerDialog));
		colorPickerDialog.show();
	}

	/**
	 * Green and blue are checked independently, and blue wins if both match. The restart, battery
	 * and stealth checkboxes are never restyled, and the thirteen bars are looked up by id on
	 * every call.
	 */
	public void applyThemeStyles() 
	{
		if(ThemeUtils.isGreenTheme(this))
		{
			ringtoneSpinner.setBackgroundResource(R.drawable.ringtone_style);
			alarmDelaySpinner.setBackgroundResource(R.drawable.grace_style);
			activationDelaySpinner.setBackgroundResource(R.drawable.grace_style);
			changePasswordText.setBackgroundResource(R.drawable.password_style);
			changeText.setBackgroundResource(R.drawable.tv_theme_style);
			chargerNotifyBox.setButtonDrawable(R.drawable.checkbox_style);
			flashScreenBox.setButtonDrawable(R.drawable.checkbox_style);
			vibrateBox.setButtonDrawable(R.drawable.checkbox_style);

			findViewById(R.id.settings_bar1).setBackgroundResource(R.drawable.horizontalbar_style);
			findViewById(R.id.settings_bar2).setBackgroundResource(R.drawable.horizontalbar_style);
			findViewById(R.id.settings_bar3).setBackgroundResource(R.drawable.horizontalbar_style);
			findViewById(R.id.settings_bar4).setBackgroundResource(R.drawable.horizontalbar_style);
			findViewById(R.id.settings_bar5).setBackgroundResource(R.drawable.horizontalbar_style);
			findViewById(R.id.settings_bar6).setBackgroundResource(R.drawable.horizontalbar_style);
			findViewById(R.id.settings_bar7).setBackgroundResource(R.drawable.horizontalbar_style);
			findViewById(R.id.settings_bar8).setBackgroundResource(R.drawable.horizontalbar_style);
			findViewById(R.id.settings_bar9).setBackgroundResource(R.drawable.horizontalbar_style);
			findViewById(R.id.settings_bar10).setBackgroundResource(R.drawable.horizontalbar_style);
			findViewById(R.id.settings_bar11).setBackgroundResource(R.drawable.horizontalbar_style);
			findViewById(R.id.settings_bar12).setBackgroundResource(R.drawable.horizontalbar_style);
			findViewById(R.id.settings_bar13).setBackgroundResource(R.drawable.horizontalbar_style);
		}
		
		if(ThemeUtils.isBlueTheme(this))
		{
			ringtoneSpinner.setBackgroundResource(R.drawable.ringtone_blue_style);
			alarmDelaySpinner.setBackgroundResource(R.drawable.grace_blue_style);
			activationDelaySpinner.setBackgroundResource(R.drawable.grace_blue_style);
			changePasswordText.setBackgroundResource(R.drawable.password_blue_style);
			changeText.setBackgroundResource(R.drawable.tv_theme_blue_style);
			chargerNotifyBox.setButtonDrawable(R.drawable.checkbox_blue_style);
			flashScreenBox.setButtonDrawable(R.drawable.checkbox_blue_style);
			vibrateBox.setButtonDrawable(R.drawable.checkbox_blue_style);

			findViewById(R.id.settings_bar1).setBackgroundResource(R.drawable.horizontalbar_blue_style);
			findViewById(R.id.settings_bar2).setBackgroundResource(R.drawable.horizontalbar_blue_style);
			findViewById(R.id.settings_bar3).setBackgroundResource(R.drawable.horizontalbar_blue_style);
			findViewById(R.id.settings_bar4).setBackgroundResource(R.drawable.horizontalbar_blue_style);
			findViewById(R.id.settings_bar5).setBackgroundResource(R.drawable.horizontalbar_blue_style);
			findViewById(R.id.settings_bar6).setBackgroundResource(R.drawable.horizontalbar_blue_style);
			findViewById(R.id.settings_bar7).setBackgroundResource(R.drawable.horizontalbar_blue_style);
			findViewById(R.id.settings_bar8).setBackgroundResource(R.drawable.horizontalbar_blue_style);
			findViewById(R.id.settings_bar9).setBackgroundResource(R.drawable.horizontalbar_blue_style);
			findViewById(R.id.settings_bar10).setBackgroundResource(R.drawable.horizontalbar_blue_style);
			findViewById(R.id.settings_bar11).setBackgroundResource(R.drawable.horizontalbar_blue_style);
			findViewById(R.id.settings_bar12).setBackgroundResource(R.drawable.horizontalbar_blue_style);
			findViewById(R.id.settings_bar13).setBackgroundResource(R.drawable.horizontalbar_blue_style);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_ENTER_PATTERN:
			// RESULT_OK opens the password change screen and RESULT_FAILED shows a long toast. Any
			// other result code, such as a cancel, does nothing.
			switch (resultCode) {
			case RESULT_OK:
				startActivity(new Intent(getBaseContext(), PasswordChange.class));
				break;
			case RESULT_FAILED:
				Toast.makeText(getBaseContext(),
						getResources().getText(R.string.str_password_incorrect),
						Toast.LENGTH_LONG).show();
				break;
			}
			break;
			// This default branch belongs to the outer switch on the request code.
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle bundle) 
	{
		super.onCreate(bundle);
		setContentView(R.layout.settings);

		// The density must be read before applyCheckboxPadding runs below.
		density = getResources().getDisplayMetrics().density;
		ringtoneSpinner = (Spinner) findViewById(R.id.spinner1);
		changePasswordText = (TextView) findViewById(R.id.tv_settings_page_change_password);
		alarmDelaySpinner = (Spinner) findViewById(R.id.spinner4);
		activationDelaySpinner = (Spinner) findViewById(R.id.Spinner01);
		changeText = (TextView) findViewById(R.id.change);
		chargerNotifyBox = (CheckBox) findViewById(R.id.cbox_settings_page_notify_charger);
		vibrateBox = (CheckBox) findViewById(R.id.cbox_settings_page_phone_vibrate);
		flashScreenBox = (CheckBox) findViewById(R.id.cbox_settings_page_flashing_screen);
		restartBox = (CheckBox) findViewById(R.id.cbox_pro_version_restart);
		batteryBox = (CheckBox) findViewById(R.id.cbox_pro_version_battery);
		stealthBox = (CheckBox) findViewById(R.id.cbox_pro_version_stealthmode);

		// This runs after all six checkbox lookups, because the padding method dereferences each
		// of them.
		applyCheckboxPadding();

		prefs = AppPrefs.getPreferences(this);

		// These three settings default to true, so on a fresh install all three boxes start
		// checked.
		flashScreenBox.setChecked(prefs.getBoolean("FlashScreen", true));
		chargerNotifyBox.setChecked(prefs.getBoolean("notification", true));
		vibrateBox.setChecked(prefs.getBoolean("vibration", true));

		changeText.setOnClickListener(new SettingsChangeLabelListener(this));
		// A single listener instance serves the battery, restart and stealth boxes and, later, the
		// four extra colour buttons.
		proOptionListener = new ProOptionClickListener(this);
		batteryBox.setOnClickListener(proOptionListener);
		restartBox.setOnClickListener(proOptionListener);
		stealthBox.setOnClickListener(proOptionListener);

		vibrateBox.setOnClickListener(new VibrateClickListener(this));
		flashScreenBox.setOnClickListener(new FlashScreenClickListener(this));
		chargerNotifyBox.setOnClickListener(new NotifyChargerClickListener(this));
		changePasswordText.setOnClickListener(new ChangePasswordClickListener(this));

		// Spinner positions are what get stored, so their meaning depends on these arrays. Alarm
		// position 2 is "10 Seconds", while activation position 0 is already "5 Seconds".
		// Reordering an array changes what the saved indices select.
		String items[] = new String[] { "0 Seconds", "5 Seconds",
				"10 Seconds", "15 Seconds" };
		String ringtones[] = new String[] { "Ambulance", "Police", "Fire",
				"Emergency", "Car Alarm", "Ambulance old", "US Police" };		
		String items1[] = new String[] { "5 Seconds", "10 Seconds",
				"15 Seconds"};

		ArrayAdapter<String> ringtoneAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_text_style, ringtones);
		ArrayAdapter<String> activationAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_text_style, items1);
		ArrayAdapter<String> alarmAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_text_style, items);

		ringtoneAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ringtoneSpinner.setAdapter(ringtoneAdapter);
		ringtoneSpinner.setPrompt("Select Sound");

		activationAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		activationDelaySpinner.setAdapter(activationAdapter);
		activationDelaySpinner.setPrompt("Select activation delay");

		alarmAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		alarmDelaySpinner.setAdapter(alarmAdapter);
		alarmDelaySpinner.setPrompt("Select alarm delay");

		// Each stored position defaults to 0, which is the first entry of its array.
		int soundPosition = prefs.getInt("sound", 0);		
		ringtoneSpinner.setSelection(soundPosition);
		int delayPosition = prefs.getInt("delay", 0);
		alarmDelaySpinner.setSelection(delayPosition);
		int activationDelayPosition = prefs.getInt("actdelayVal", 0);
		activationDelaySpinner.setSelection(activationDelayPosition);

		alarmDelaySpinner
		.setOnItemSelectedListener(new AlarmDelaySelectedListener(this));
		activationDelaySpinner
		.setOnItemSelectedListener(new ActivationDelaySelectedListener(this));
		ringtoneSpinner
		.setOnItemSelectedListener(new RingtoneSelectedListener(this, ringtones));
	}

	@Override
	protected void onResume() 
	{
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted, each time the screen resumes.
		notificationManager.cancelAll();

		// The theme is reapplied on every resume, so a theme saved elsewhere shows when the user
		// returns to this screen.
		applyThemeStyles();

		super.onResume();
	}
}
