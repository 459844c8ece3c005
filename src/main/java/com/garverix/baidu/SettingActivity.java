/*
 * Shows the settings screen from setting_preferences and attaches change listeners. The three GPS
 * time, distance and accuracy preferences share one GpsRestartPreferenceListener, and six display
 * and behaviour options share one SettingChangeListener.
 */
package com.garverix.baidu;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class SettingActivity extends PreferenceActivity { private String tag = "SettingActivity";
  /**
   * Both listeners are created once per activity instance and receive the activity itself.
   */
  private android.preference.Preference.OnPreferenceChangeListener intervalChangeListener = new GpsRestartPreferenceListener(SettingActivity.this);
  private android.preference.Preference.OnPreferenceChangeListener optionChangeListener = new SettingChangeListener(SettingActivity.this);
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.setting_preferences);
    // Every key looked up here must exist in the XML resource, since findPreference returns null
    // for an unknown key and the setter call would then throw.
    findPreference("pref_min_timeinterval_key").setOnPreferenceChangeListener(this.intervalChangeListener);
    findPreference("pref_min_distanceinterval_key").setOnPreferenceChangeListener(this.intervalChangeListener);
    findPreference("pref_min_accuracy_key").setOnPreferenceChangeListener(this.intervalChangeListener);
    Preference prefAutoGetAddress = findPreference("pref_mark_atuo_getaddress_key");
    Preference prefLeftDialog = findPreference("pref_map_left_dialog_key");
    Preference prefCenterDialog = findPreference("pref_map_center_dialog_key");
    Preference prefRightDialog = findPreference("pref_map_right_dialog_key");
    Preference prefCheckBox=findPreference("pref_map_check_box_anonymous");
    Preference prefScreenOn= findPreference("pref_keep_screen_on_key");
    
    prefLeftDialog.setOnPreferenceChangeListener(this.optionChangeListener);
    prefCenterDialog.setOnPreferenceChangeListener(this.optionChangeListener);
    prefRightDialog.setOnPreferenceChangeListener(this.optionChangeListener);
    prefAutoGetAddress.setOnPreferenceChangeListener(this.optionChangeListener);
    prefCheckBox.setOnPreferenceChangeListener(this.optionChangeListener);
    prefScreenOn.setOnPreferenceChangeListener(this.optionChangeListener);
    
  }
}
