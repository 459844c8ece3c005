/*
 * Callback contract for the upgrade check: new version details, or a failure.
 */
package com.garverix.baidu.utils;

public interface UpgradeListener {
	public void onRegisterSuccess(String verId, String verUrl, String verRemarks, boolean showAD);
	public void onRegisterFailed();
}
