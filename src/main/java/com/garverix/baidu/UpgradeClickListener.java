/*
 * Starts the upgrade service when an upgrade dialog raised from the main broadcast receiver is
 * confirmed. The version and URI stored on the receiver's activity are passed as extras, and then
 * the dialog closes.
 */
package com.garverix.baidu;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garverix.baidu.utils.UpgradeService;
import com.garverix.baidu.view.GeneralDialog;

final class UpgradeClickListener implements View.OnClickListener
{
	private final GeneralDialog dialog;
	private MainBroadcastReceiver owner;

	UpgradeClickListener(MainBroadcastReceiver owner,
			GeneralDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		Context context = this.owner.activity;
		String version = this.owner.activity.upgradeVersion;
		String uri = this.owner.activity.upgradeUri;
		Intent intent = new Intent("intent.extra.outdoortrakcer.baidu.UPGRADE");
		// setClass makes the intent explicit, so it reaches UpgradeService whatever its action
		// string.
		intent.setClass(context, UpgradeService.class);
		intent.putExtra("Version", version);
		intent.putExtra("Uri", uri);
		context.startService(intent);
		this.dialog.dismiss();
	}
}
