/*
 * Opens PasswordPin in its settings flow and finishes PasswordChange, so PasswordChange is not on
 * the back stack when PasswordPin closes.
 */
package com.obberio.antitheftalarm.view;

import android.content.Intent;
import android.view.View;

/**
 * Sets a new PIN on PasswordPin.
 */
public class PinOptionClick implements View.OnClickListener {
	private final PasswordChange passwordChange;

	public PinOptionClick(PasswordChange passwordChange) {
		this.passwordChange = passwordChange;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(passwordChange, PasswordPin.class);
		intent.putExtra("fromSettings", true);
		passwordChange.startActivity(intent);
		passwordChange.finish();
	}
}
