/*
 * Opens the store-link resource with this app's package name appended, the same address ShareClick
 * sends and ProDialogDownloadClick opens.
 */
package com.obberio.antitheftalarm.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obberio.antitheftalarm.R;

/**
 * Opens the app's store page.
 */
public class RateClick implements View.OnClickListener {
	private final HomePage homePage;

	public RateClick(HomePage homePage) {
		this.homePage = homePage;
	}

	@Override
	public void onClick(View v) {
		homePage.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(homePage
				.getString(R.string.play_store_link) + homePage.getPackageName())));
	}
}
