package com.garverix.baidu;

import android.view.View;

/**
 * Shows the about dialog from the More page.
 */
final class AboutClickListener implements View.OnClickListener {
	private MoreActivity activity;

	AboutClickListener(MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// A new dialog is made on each click.
		new AboutDialog(activity).show();
	}
}
