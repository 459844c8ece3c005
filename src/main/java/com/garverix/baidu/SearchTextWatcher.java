/*
 * Filters the offline city list as the user types. Non-blank text replaces the list with search
 * results. Blank text restores the full list.
 */
package com.garverix.baidu;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
	private OffLineTableActivity activity;

	SearchTextWatcher(OffLineTableActivity activity) {
	    super();
	    this.activity = activity;
    }

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null && s.toString().trim().equals("") == false) {
			activity.initialized = true;
			activity.cityList = activity.searchCities(s.toString());
			activity.adapter.notifyDataSetChanged();
		} else if (activity.initialized) {
			activity.initialized = false;
			activity.cityList = activity.buildCityList();
			activity.adapter.notifyDataSetChanged();
		}

	}

}
