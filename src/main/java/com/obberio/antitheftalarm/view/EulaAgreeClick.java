/*
 * Commits the licence acceptance and the "reset" flag together in one write, then dismisses the
 * home page's licence dialog.
 */
package com.obberio.antitheftalarm.view;

import android.view.View;

import com.obberio.antitheftalarm.util.AppPrefs;

/**
 * Accepts the licence. "reset" keeps HomePage from clearing the preferences from now on.
 */
public class EulaAgreeClick implements View.OnClickListener {
	private final HomePage homePage;

	public EulaAgreeClick(HomePage homePage) {
		this.homePage = homePage;
	}

	@Override
	public void onClick(View v) {
		AppPrefs.getPreferences(homePage).edit().putBoolean("EulaAgreed", true)
				.putBoolean("reset", true).commit();
		homePage.eulaDialog.dismiss();
	}
}
