/*
 * Closes a dialog raised from the main broadcast receiver when its cancel button is clicked; no
 * other action is taken.
 */
package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.view.GeneralDialog;

final class CancelClickListener implements View.OnClickListener
{
	private final GeneralDialog dialog;
	private MainBroadcastReceiver owner;

	CancelClickListener(MainBroadcastReceiver owner, GeneralDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}
