/*
 * Starts the lock-pattern library's create flow for a result under request code 1.
 * PasswordChange's result handling must check that same code to save the drawn pattern.
 */
package com.obberio.antitheftalarm.view;

import android.content.Intent;
import android.view.View;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

/**
 * Draws a new pattern; PasswordChange saves it from the result of request 1.
 */
public class PatternOptionClick implements View.OnClickListener {
	private final PasswordChange passwordChange;

	public PatternOptionClick(PasswordChange passwordChange) {
		this.passwordChange = passwordChange;
	}

	@Override
	public void onClick(View v) {
		passwordChange.startActivityForResult(new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
				passwordChange, LockPatternActivity.class), 1);
	}
}
