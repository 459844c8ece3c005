/*
 * Closes a dialog shown by the picture list when its button is clicked; the click makes no other
 * change.
 */
package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.view.GeneralDialog;

final class DismissClickListener implements View.OnClickListener
{
	private final GeneralDialog dialog;
	private PictureListActivity activity;

	DismissClickListener(PictureListActivity activity, GeneralDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		this.dialog.dismiss();
	}
}
