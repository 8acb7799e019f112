/*
 * Dismisses the password prompt and then opens PasswordChange from the home page. Dismissing first
 * keeps the dialog from being left over the home page.
 */
package com.obberio.antitheftalarm.view;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

/**
 * Leads from the password request to setting a password.
 */
public class AskPasswordOkClick implements View.OnClickListener {
	private final HomePage homePage;
	private final Dialog dialog;

	public AskPasswordOkClick(HomePage homePage, Dialog dialog) {
		this.homePage = homePage;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		homePage.startActivity(new Intent(homePage, PasswordChange.class));
	}
}
