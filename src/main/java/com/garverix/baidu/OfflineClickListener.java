package com.garverix.baidu;

import android.content.Intent;
import android.view.View;

/**
 * Opens the offline map screen from the More page.
 */
final class OfflineClickListener implements View.OnClickListener {
	private MoreActivity activity;

	OfflineClickListener(MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Each click starts a new OffLineActivity. No flags are set on the intent.
		activity.startActivity(new Intent(activity, OffLineActivity.class));
	}
}
