/*
 * Commits the home page's don't-show check box as "DonShowProDialog" on each click. It reads the
 * box through homePage, not through the clicked view.
 */
package com.obberio.antitheftalarm.view;

import android.view.View;

import com.obberio.antitheftalarm.util.AppPrefs;

/**
 * Stores the pro dialog's "don't show again" box.
 */
public class DontShowCheckClick implements View.OnClickListener {
	private final HomePage homePage;

	public DontShowCheckClick(HomePage homePage) {
		this.homePage = homePage;
	}

	@Override
	public void onClick(View v) {
		AppPrefs.getPreferences(homePage).edit()
				.putBoolean("DonShowProDialog", homePage.donShowCheckBox.isChecked()).commit();
	}
}
