/*
 * Reacts to four broadcasts on the main screen: the GPS status change, the connectivity change,
 * the registration reply and the upgrade offer. The registration reply stores its outcome in the
 * activity's preferences and counts failures, at most one per calendar day. That count decides
 * when ads are turned on. The upgrade offer stores the version and uri on the activity, then asks
 * the user to update now or later.
 */
package com.garverix.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.garverix.baidu.view.GeneralDialog;

final class MainBroadcastReceiver extends BroadcastReceiver {
	final MainActivity activity;

	MainBroadcastReceiver(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		MainActivity.logDebug("mainReceiver:" + action);
		if (action.equals("garverix.baidu.intent.action.GPS_STATUS_CHANGED")) {
			activity.checkGpsEnabled();
		}
		else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// With storage available, ads are refreshed and the activity is told the network is
			// up. Otherwise ads are hidden.
			if (activity.app.getStorageManager().isAvailable()) {
				activity.refreshAD();
				activity.onNetworkAvailable();
			}
			else {
				MainActivity.hideAD();
			}
		}
		else if (action.equals("intent.extra.outdoortrakcer.baidu.REGISTER_PESPOND")) {
			// A reply without the "RegSuccess" extra counts as a success.
			boolean regSuccess = intent.getBooleanExtra("RegSuccess", true);
			SharedPreferences.Editor editor = activity.prefs.edit();

			MainActivity.logDebug("REGISTER_RESPOND->regSuccess:" + regSuccess);

			if (regSuccess) {
				editor.putString("RegFailDate", "");
				editor.putInt("RegFailTimes", 0);
				editor.putString("RegisterDate", App.formatNow("yyyy-MM-dd"));
				editor.putBoolean("DisplayAD", intent.getBooleanExtra("ShowAD", false));
			}
			else // 允许注册失败一定次数，之后再显示AD
			{
				MainActivity.logDebug("RegFailDate:"
						+ activity.prefs.getString("RegFailDate", ""));

				// A failure counts only when the reply does not ask for ads and no failure has yet
				// been recorded today. Comparing dates makes repeated failures on one day count
				// once.
				if (intent.getBooleanExtra("ShowAD", false) == false
						&& (activity.prefs.getString("RegFailDate", "").equals(App
								.formatNow("yyyy-MM-dd")) == false)) {
					int times = activity.prefs.getInt("RegFailTimes", 0);
					times++;
					MainActivity.logDebug("register fail times:" + times);

					editor.putString("RegFailDate", App.formatNow("yyyy-MM-dd"));

					// For example, a stored count of 29 and a failure on a new day make 30. That
					// turns DisplayAD on and reposts the ad refresh task after 1000 ms. The stored
					// count stays at 29 in that case.
					if (times >= 30) {
						editor.putBoolean("DisplayAD", true);

						activity.handler.removeCallbacks(activity.adRefreshTask);
						activity.handler.postDelayed(activity.adRefreshTask, 1000);
					}
					else {
						editor.putInt("RegFailTimes", times);
					}
				}
			}

			// All edits from either branch are written in this single commit.
			editor.commit();

			// 根据注册结果显示或隐藏广告
			if (regSuccess == true) {
				if (intent.getBooleanExtra("ShowAD", false)) {
					activity.refreshAD();
				}
				else {
					MainActivity.hideAD();
				}
			}
		}
		else if (action.equals("intent.extra.outdoortrakcer.baidu.UPGRADE_CONFIRM")) {
			// The version and uri are stored on the activity before the dialog is built, so the
			// button listeners can read them.
			activity.upgradeVersion = intent.getStringExtra("Version");
			activity.upgradeUri = intent.getStringExtra("Uri");
			String versionRemark = intent.getStringExtra("VersionRemark");

			GeneralDialog dialog = GeneralDialog.create("UPGRAGE_CONFIRM", activity);
			if (dialog != null) {
				dialog.setTitle(activity.getResources().getString(R.string.main_upgrade_title)
						+ "V" + activity.upgradeVersion);

				// An empty or missing remark falls back to the default upgrade text.
				if (versionRemark != null && versionRemark.length() != 0) {
					dialog.setMessage(versionRemark);
				}
				else {
					dialog.setMessage(activity.getResources().getString(
							R.string.main_upgrade_content));
				}
				dialog.setLeftButton(R.string.pub_update, new UpgradeClickListener(this, dialog));
				dialog.setRightButton(R.string.pub_later, new CancelClickListener(this, dialog));
				dialog.show();
			}
		}
	}
}
