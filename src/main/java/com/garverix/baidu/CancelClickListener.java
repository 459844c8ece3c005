package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.view.GeneralDialog;

/**
 * Dismisses the upgrade dialog without starting an upgrade.
 */
final class CancelClickListener implements View.OnClickListener
{
	private final GeneralDialog dialog;
	private UpgradeHolder owner;

	CancelClickListener(UpgradeHolder owner, GeneralDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}
