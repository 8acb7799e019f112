/*
 * Dismisses the pro dialog, then opens the store-link resource with this app's package name
 * appended. RateClick and ShareClick build the same address.
 */
package com.obberio.antitheftalarm.view;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obberio.antitheftalarm.R;

/**
 * Opens the pro version in the store.
 */
public class ProDialogDownloadClick implements View.OnClickListener {
	private final HomePage homePage;
	private final Dialog dialog;

	public ProDialogDownloadClick(HomePage homePage, Dialog dialog) {
		this.homePage = homePage;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		homePage.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(homePage
				.getString(R.string.play_store_link) + homePage.getPackageName())));
	}
}
