package com.garverix.baidu;

import android.content.DialogInterface;

/**
 * On dismiss, the item list is cleared; onCreate rebuilds it.
 */
final class ActivityTypeDismissListener implements DialogInterface.OnDismissListener {
	private ActivityTypeDialog popup = null;

	ActivityTypeDismissListener(ActivityTypeDialog dialog) {
		this.popup = dialog;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		// Skipped when there is no item list.
		if (this.popup.items != null) {
			this.popup.items.clear();
			ActivityTypeDialog.clearItems(this.popup);
		}
	}
}
