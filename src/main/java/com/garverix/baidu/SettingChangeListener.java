/*
 * Reacts to settings changes by key, updating either the map activity, if it is open, or the track
 * recorder's wake lock. Every change is accepted.
 */
package com.garverix.baidu;

import android.preference.Preference;

final class SettingChangeListener implements Preference.OnPreferenceChangeListener {
	
	private SettingActivity activity;

	SettingChangeListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference,
			Object newValue) {
		if (preference.getKey().equals("pref_mark_atuo_getaddress_key")) {
			// Only a true value for this key refreshes all marks; a false value does nothing here.
			if ((Boolean) newValue) {
				if (TrackMapActivity.getInstance() != null)
					TrackMapActivity.getInstance().refreshAllMarks(true);
			}
		} else if (preference.getKey().equals("pref_map_left_dialog_key")) {
			// The left, center and right dialog keys update info slots 0, 1 and 2 with the new
			// value's string form.
			if (TrackMapActivity.getInstance() != null)
				TrackMapActivity.getInstance().updateInfoValue(0,
						newValue.toString(), null);
		} else if (preference.getKey()
				.equals("pref_map_center_dialog_key")) {
			if (TrackMapActivity.getInstance() != null)
				TrackMapActivity.getInstance().updateInfoValue(1,
						newValue.toString(), null);
		} else if (preference.getKey()
				.equals("pref_map_right_dialog_key")) {
			if (TrackMapActivity.getInstance() != null)
				TrackMapActivity.getInstance().updateInfoValue(2,
						newValue.toString(), null);
		} else if (preference.getKey().equals(
				"pref_map_check_box_anonymous")) {
			Boolean anonymous = (Boolean) newValue;
			if (TrackMapActivity.getInstance() != null) {
				// The info display is visible exactly when the anonymous option is off.
				TrackMapActivity.getInstance().setInfoVisible(!anonymous);
			}
		} else if (preference.getKey().equals("pref_keep_screen_on_key")) {
			App.getInstance().getTrackRecorder().refreshWakeLock((Boolean)newValue);
		}
		return true;
	}
}
