/*
 * Starts SettingActivity from the More page on each click of the bound view; the listener holds
 * only the activity.
 */
package com.garverix.baidu;

import android.content.Intent;
import android.view.View;

/**
 * Opens the settings screen from the More page.
 */
final class SettingClickListener implements View.OnClickListener {
	private MoreActivity activity;

	SettingClickListener(MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.startActivity(new Intent(activity, SettingActivity.class));
	}
}
