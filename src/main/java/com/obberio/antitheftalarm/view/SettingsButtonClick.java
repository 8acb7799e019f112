/*
 * Starts the Settings activity on top of the home page, which stays below it in the back stack.
 */
package com.obberio.antitheftalarm.view;

import android.content.Intent;
import android.view.View;

/**
 * Opens the settings.
 */
public class SettingsButtonClick implements View.OnClickListener {
	private final HomePage homePage;

	public SettingsButtonClick(HomePage homePage) {
		this.homePage = homePage;
	}

	@Override
	public void onClick(View v) {
		homePage.startActivity(new Intent(homePage, Settings.class));
	}
}
