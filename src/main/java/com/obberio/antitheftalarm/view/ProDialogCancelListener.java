/*
 * Resets ProDialogCount to 0 when the pro dialog is cancelled. This is the same write
 * ProDialogRemindClick makes, so the unlock count starts over.
 */
package com.obberio.antitheftalarm.view;

import android.content.DialogInterface;

import com.obberio.antitheftalarm.util.AppPrefs;

/**
 * A cancelled pro dialog is put off like "remind me later".
 */
public class ProDialogCancelListener implements DialogInterface.OnCancelListener {
	private final HomePage homePage;

	public ProDialogCancelListener(HomePage homePage) {
		this.homePage = homePage;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		AppPrefs.getPreferences(homePage).edit().putInt("ProDialogCount", 0).commit();
	}
}
