/*
 * Builds an alert dialog with the help title and text and one OK button; its null listener adds no
 * action, so a tap only closes the dialog.
 */
package com.obberio.antitheftalarm.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obberio.antitheftalarm.R;

/**
 * Help for the home screen, from its menu.
 */
public class HelpDialog extends AlertDialog {

	public HelpDialog(Context context) {
		super(context);
		setTitle(R.string.str_help);
		setMessage(context.getText(R.string.str_help_text));
		setButton(BUTTON_POSITIVE, context.getText(R.string.str_ok), (DialogInterface.OnClickListener) null);
	}
}
