/*
 * Routes clicks from a MarkEditDialog's buttons: save stores the remark, cancel cancels the
 * dialog, and any other view id is ignored.
 */
package com.garverix.baidu;

import android.view.View;

/**
 * Button click listener of MarkEditDialog.
 */
final class DialogButtonListener implements View.OnClickListener {
	private MarkEditDialog editDialog = null;
	
	DialogButtonListener(MarkEditDialog dialog) {
		this.editDialog = dialog;
	}
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_save:
			editDialog.saveRemark();
			break;
		case R.id.bt_cancel:
			editDialog.cancel();
			break;
		default:
			break;
		}
	}
}
