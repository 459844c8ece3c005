package com.garverix.baidu;

import android.content.Intent;
import android.view.View;

import com.garverix.baidu.utils.LogActivity;

/**
 * Opens the log settings screen from the More page.
 */
final class LogClickListener implements View.OnClickListener {
	private MoreActivity activity;

	LogClickListener(MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.startActivity(new Intent(activity, LogActivity.class));
	}
}
