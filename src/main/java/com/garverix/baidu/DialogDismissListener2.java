package com.garverix.baidu;

import android.content.DialogInterface;

/**
 * On dismiss, the item list is cleared; onCreate rebuilds it.
 */
final class DialogDismissListener2 implements DialogInterface.OnDismissListener {
	private ActivityTypeDialog popup = null;

	DialogDismissListener2(ActivityTypeDialog paramActivityTypeDialog) {
		this.popup = paramActivityTypeDialog;
	}

	@Override
	public final void onDismiss(DialogInterface paramDialogInterface) {
		if (this.popup.items != null) {
			this.popup.items.clear();
			ActivityTypeDialog.clearItems(this.popup);
		}
	}
}
