/*
 * Click handler that dismisses the given SlideGuideDialog on any click, regardless of which view
 * raised it.
 */
package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.view.SlideGuideDialog;

final class HelpDialogClickListener implements View.OnClickListener {
	private OffLineHelpActivity activity = null;
	private final SlideGuideDialog dialog;

	HelpDialogClickListener(OffLineHelpActivity activity,
			SlideGuideDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}
