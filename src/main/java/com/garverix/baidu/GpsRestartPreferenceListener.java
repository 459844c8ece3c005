/*
 * Restarts the service's GPS monitor through a service action whenever a watched preference
 * changes, and lets the new value be saved.
 */
package com.garverix.baidu;

import android.preference.Preference;

final class GpsRestartPreferenceListener implements
		Preference.OnPreferenceChangeListener {

	private SettingActivity activity;

	GpsRestartPreferenceListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		GarveRixService.startAction(App.getInstance(),
				"intent.garverix.baidu.restart.gps.monitor");
		return true;
	}
}
