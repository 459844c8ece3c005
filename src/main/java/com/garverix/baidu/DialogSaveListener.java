/*
 * Click listener that closes the popup GeneralDialog, then saves the remark and dismisses the
 * MarkEditDialog, with saveRemark running before dismiss.
 */
package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.view.GeneralDialog;

final class DialogSaveListener implements View.OnClickListener {
	private MarkEditDialog editDialog = null;
	private final GeneralDialog popup;
	
	DialogSaveListener(MarkEditDialog editDialog, GeneralDialog dialog) {
		this.editDialog = editDialog;
		this.popup = dialog;
	}
	@Override
	public final void onClick(View v) {
		popup.dismiss();
		editDialog.saveRemark();
		editDialog.dismiss();
	}
}
