/*
 * Handles a tap on a city row in the offline city list. It sends the tapped record's cityID back
 * to the calling screen under "cityId" with RESULT_OK, then closes the list.
 */
package com.garverix.baidu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.mapapi.MKOLSearchRecord;

final class CitySelectListener implements AdapterView.OnItemClickListener {
	private OffLineTableActivity activity;

	CitySelectListener(OffLineTableActivity activity) {
	    super();
	    this.activity = activity;
    }

	@Override
	public final void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// The position indexes whichever list is current in activity.cityList, either the full
		// list or the search results.
		MKOLSearchRecord record = (MKOLSearchRecord) activity.cityList.get(position);
		Intent intent = new Intent();
		intent.putExtra("cityId", record.cityID);

		activity.setResult(Activity.RESULT_OK, intent);

		activity.finish();
	}

}
