/*
 * Click listener that closes the popup GeneralDialog first and then dismisses its MarkEditDialog,
 * without saving anything.
 */
package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.view.GeneralDialog;

final class DialogDismissListener implements View.OnClickListener {
	private MarkEditDialog editDialog;
	private final GeneralDialog popup;

	DialogDismissListener(MarkEditDialog editDialog, GeneralDialog dialog) {
		this.editDialog = editDialog;
		this.popup = dialog;
	}

	@Override
	public final void onClick(View v) {
		popup.dismiss();
		editDialog.dismiss();
	}
}
