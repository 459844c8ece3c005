/*
 * Click handler for the about dialog: a click on the OK button dismisses the dialog, and clicks on
 * any other view are ignored.
 */
package com.garverix.baidu;

import android.view.View;

final class AboutDialogClickListener implements View.OnClickListener {
	private AboutDialog dialog = null;

	AboutDialogClickListener(AboutDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		default:
			return;
		case R.id.bt_about_ok:
			this.dialog.dismiss();
		}
	}
}
