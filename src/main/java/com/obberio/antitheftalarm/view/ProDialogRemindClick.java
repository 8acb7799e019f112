/*
 * Commits ProDialogCount as 0 before dismissing the dialog. Since PinDoneListener adds one on each
 * successful unlock, the count then builds up again from zero.
 */
package com.obberio.antitheftalarm.view;

import android.app.Dialog;
import android.view.View;

import com.obberio.antitheftalarm.util.AppPrefs;

/**
 * Puts the pro offer off: the unlock count starts again.
 */
public class ProDialogRemindClick implements View.OnClickListener {
	private final HomePage homePage;
	private final Dialog dialog;

	public ProDialogRemindClick(HomePage homePage, Dialog dialog) {
		this.homePage = homePage;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		AppPrefs.getPreferences(homePage).edit().putInt("ProDialogCount", 0).commit();
		dialog.dismiss();
	}
}
