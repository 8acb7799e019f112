/*
 * Sends the store link, the link resource plus the package name, as plain text through a system
 * chooser titled with the share string, so the user picks the app to share with.
 */
package com.obberio.antitheftalarm.view;

import android.content.Intent;
import android.view.View;

import com.obberio.antitheftalarm.R;

/**
 * Shares the app's store page.
 */
public class ShareClick implements View.OnClickListener {
	private final HomePage homePage;

	public ShareClick(HomePage homePage) {
		this.homePage = homePage;
	}

	@Override
	public void onClick(View v) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, homePage.getString(R.string.play_store_link)
				+ homePage.getPackageName());
		homePage.startActivity(Intent.createChooser(share, homePage.getString(R.string.str_share)));
	}
}
