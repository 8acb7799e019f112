/*
 * Dismisses the licence dialog before finishing the home page, so the dialog is not left attached
 * to a closing activity.
 */
package com.obberio.antitheftalarm.view;

import android.view.View;

/**
 * Declines the licence and leaves the app.
 */
public class EulaCancelClick implements View.OnClickListener {
	private final HomePage homePage;

	public EulaCancelClick(HomePage homePage) {
		this.homePage = homePage;
	}

	@Override
	public void onClick(View v) {
		homePage.eulaDialog.dismiss();
		homePage.finish();
	}
}
