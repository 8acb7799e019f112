/*
 * Dismisses the dialog it was given when clicked, and changes no preference or screen.
 */
package com.obberio.antitheftalarm.view;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the password request.
 */
public class AskPasswordCancelClick implements View.OnClickListener {
	private final HomePage homePage;
	private final Dialog dialog;

	public AskPasswordCancelClick(HomePage homePage, Dialog dialog) {
		this.homePage = homePage;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
