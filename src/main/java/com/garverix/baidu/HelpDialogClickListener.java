package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.view.SlideGuideDialog;

/**
 * Closes the slide guide dialog on any click.
 */
final class HelpDialogClickListener implements View.OnClickListener {
	private OffLineHelpActivity activity = null;
	private final SlideGuideDialog dialog;

	HelpDialogClickListener(OffLineHelpActivity paramOffLineHelpActivity,
			SlideGuideDialog paramSlideGuideDialog) {
		this.activity = paramOffLineHelpActivity;
		this.dialog = paramSlideGuideDialog;
	}

	@Override
	public final void onClick(View paramView) {
		this.dialog.dismiss();
	}
}
