/*
 * Shows a numeric keypad for entering a PIN. Each digit, delete and done button gets its own
 * listener object that receives this activity, and these listeners share pinBuilder, pinField, the
 * mode flags and pendingRunnable. onCreate sets the window type, binds the views, and reads the
 * launch extras and the flash and delay preferences. It then picks the title for the settings flow
 * and starts a countdown when launched from a trigger. Outside the settings flow, the listed
 * hardware keys are swallowed.
 */
package com.obberio.antitheftalarm.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.util.AppPrefs;
import com.obberio.antitheftalarm.util.ThemeUtils;

public class PasswordPin extends Activity 
{
	/**
	 * This is static and package-visible, so its value is shared by every instance.
	 */
	static int retryCount;
	/**
	 * This is static, but each onCreate overwrites it from the "delayValue" preference before
	 * startCountdown can use it.
	 */
	private static int delayValue;
	private Button digitButton1, digitButton2, digitButton3, digitButton4, digitButton5, digitButton6,
						digitButton7, digitButton8, digitButton9, digitButton0;
	private ImageButton deleteButton, doneButton;
	EditText pinField;
	CountDownTimer countdownTimer;
	/**
	 * These flags are set from the launch intent in onCreate. fromSettings also turns off the key
	 * blocking in dispatchKeyEvent.
	 */
	boolean fromSettings, comparePin, checkPasswordRetype, fromHomePage, flashScreen;
	private boolean fromTrigger;
	TextView titleText;
	RelativeLayout mainLayout;
	Handler handler;
	/**
	 * This holds the "password_typed" extra and is null when the intent lacks it.
	 */
	String typedPassword;
	
	/**
	 * The length and the tick interval are both delayValue, so the timer runs one period. A value
	 * of 0 finishes almost at once.
	 */
	final void startCountdown() 
	{
		countdownTimer = new PinCountdownTimer(this, delayValue, delayValue);
		countdownTimer.start();
	}
	
	/**
	 * These fields are initialised when the object is constructed, before onCreate runs, so the
	 * listeners can use them as soon as they are attached.
	 */
	StringBuilder pinBuilder = new StringBuilder();
	Runnable pendingRunnable = new PinClearRunnable(this);

	/**
	 * Each call looks the views up again and attaches fresh listener instances, which replace any
	 * earlier ones.
	 */
	private void bindViews() 
	{
		mainLayout = (RelativeLayout) findViewById(R.id.passwordpin_mainlayout);
		titleText = (TextView) findViewById(R.id.txt_passpin_title);
		digitButton1 = (Button) findViewById(R.id.btn_1);
		digitButton2 = (Button) findViewById(R.id.btn_2);
		digitButton3 = (Button) findViewById(R.id.btn_3);
		digitButton4 = (Button) findViewById(R.id.btn_4);
		digitButton5 = (Button) findViewById(R.id.btn_5);
		digitButton6 = (Button) findViewById(R.id.btn_6);
		digitButton7 = (Button) findViewById(R.id.btn_7);
		digitButton8 = (Button) findViewById(R.id.btn_8);
		digitButton9 = (Button) findViewById(R.id.btn_9);
		digitButton0 = (Button) findViewById(R.id.btn_0);
		deleteButton = (ImageButton) findViewById(R.id.btn_delete);
		doneButton = (ImageButton) findViewById(R.id.btn_done);
		pinField = (EditText) findViewById(R.id.edt_pincode);
		
		// Styling must come after the lookups, because applyButtonStyles dereferences every button
		// field and the PIN field.
		applyButtonStyles();		
		
		// The PIN field gets no click handler; digits reach it only through the keypad listeners.
		pinField.setOnClickListener(null);
		
		digitButton1.setOnClickListener(new PinDigit1Listener(this));
		digitButton2.setOnClickListener(new PinDigit2Listener(this));
		digitButton3.setOnClickListener(new PinDigit3Listener(this));
		digitButton4.setOnClickListener(new PinDigit4Listener(this));
		digitButton5.setOnClickListener(new PinDigit5Listener(this));
		digitButton6.setOnClickListener(new PinDigit6Listener(this));
		digitButton7.setOnClickListener(new PinDigit7Listener(this));
		digitButton8.setOnClickListener(new PinDigit8Listener(this));
		digitButton9.setOnClickListener(new PinDigit9Listener(this));
		digitButton0.setOnClickListener(new PinDigit0Listener(this));

		deleteButton.setOnClickListener(new PinDeleteListener(this));
		doneButton.setOnClickListener(new PinDoneListener(this));
	}
	
	/**
	 * The two checks are independent. If neither theme matches, the layout's own backgrounds
	 * remain. If both match, blue wins because it is applied second.
	 */
	private void applyButtonStyles() {
		if(ThemeUtils.isGreenTheme(this))
		{
			digitButton0.setBackgroundResource(R.drawable.pin_button_style);
			digitButton1.setBackgroundResource(R.drawable.pin_button_style);
			digitButton2.setBackgroundResource(R.drawable.pin_button_style);
			digitButton3.setBackgroundResource(R.drawable.pin_button_style);
			digitButton4.setBackgroundResource(R.drawable.pin_button_style);
			digitButton5.setBackgroundResource(R.drawable.pin_button_style);
			digitButton6.setBackgroundResource(R.drawable.pin_button_style);
			digitButton7.setBackgroundResource(R.drawable.pin_button_style);
			digitButton8.setBackgroundResource(R.drawable.pin_button_style);
			digitButton9.setBackgroundResource(R.drawable.pin_button_style);
			
			doneButton.setBackgroundResource(R.drawable.tick_style);
			deleteButton.setBackgroundResource(R.drawable.delete_style);
			pinField.setBackgroundResource(R.drawable.pin_password_edittext_style);
		}
		
		if(ThemeUtils.isBlueTheme(this))
		{
			digitButton0.setBackgroundResource(R.drawable.pin_button_blue_style);
			digitButton1.setBackgroundResource(R.drawable.pin_button_blue_style);
			digitButton2.setBackgroundResource(R.drawable.pin_button_blue_style);
			digitButton3.setBackgroundResource(R.drawable.pin_button_blue_style);
			digitButton4.setBackgroundResource(R.drawable.pin_button_blue_style);
			digitButton5.setBackgroundResource(R.drawable.pin_button_blue_style);
			digitButton6.setBackgroundResource(R.drawable.pin_button_blue_style);
			digitButton7.setBackgroundResource(R.drawable.pin_button_blue_style);
			digitButton8.setBackgroundResource(R.drawable.pin_button_blue_style);
			digitButton9.setBackgroundResource(R.drawable.pin_button_blue_style);
			
			doneButton.setBackgroundResource(R.drawable.tick_blue_style);
			deleteButton.setBackgroundResource(R.drawable.delete_blue_style);
			pinField.setBackgroundResource(R.drawable.pin_password_edittext_blue_style);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// When opened from settings, these keys pass through, so back and the other keys work
		// normally there.
		if (!fromSettings && (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| event.getKeyCode() == KeyEvent.KEYCODE_POWER
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
				|| event.getKeyCode() == KeyEvent.KEYCODE_HOME
				|| event.getKeyCode() == KeyEvent.KEYCODE_MENU
				|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH))
		{
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onAttachedToWindow() 
	{
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
		| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
		| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Override
	protected void onCreate(Bundle bundle) 
	{
		super.onCreate(bundle);
		Window window = getWindow();
		// The window type is set before the content view, while the window is being configured.
		window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.password_pin);
		bindViews();

		Intent intent = getIntent();
		// The retype flag defaults to true, so the verify title appears only when the intent
		// explicitly passes false.
		checkPasswordRetype = intent.getBooleanExtra("CheckPassword_retype", true);
		typedPassword = intent.getStringExtra("password_typed");
		fromSettings = intent.getBooleanExtra("fromSettings", false);
		comparePin = intent.getBooleanExtra("comparePin", false);
		fromHomePage = intent.getBooleanExtra("fromHomePage", false);
		fromTrigger = intent.getBooleanExtra("fromTrigger", false);
		bindViews();
		
		SharedPreferences ringtonePreferences = AppPrefs.getPreferences(this);
		// Flashing defaults to on and the delay defaults to 0 when the preferences have never been
		// stored.
		flashScreen = ringtonePreferences.getBoolean("FlashScreen", true);
		delayValue = ringtonePreferences.getInt("delayValue", 0);

		// From settings with retype true, the title reads "new enter PIN". With retype false, the
		// next check overwrites it with "verify". Outside settings, the layout's title is kept.
		if (fromSettings) {
			titleText.setText(R.string.str_set_password_new_enter_pin);
		}

		if ((fromSettings) && !checkPasswordRetype) {
			titleText.setText(R.string.str_set_password_verify_pin);
		}
		
		if (fromTrigger) {
			startCountdown();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // fromHomePage reflects the original intent. Clearing it lets only the first redelivered
	    // intent start a countdown.
	    if (fromHomePage) {
	    	fromHomePage = false;
	    	startCountdown();
	    }
	}
}
