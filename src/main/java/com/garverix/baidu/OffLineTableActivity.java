/*
 * Lists cities for offline map download, with hot cities on top, plus a search field and a
 * selectable list. The OfflineDownloadMonitor is borrowed from the open TrackMapActivity; without
 * that activity the monitor stays null, so buildCityList and searchCities return null. The
 * adapter, SearchTextWatcher and CitySelectListener are each constructed with this activity. A
 * static instance reference is set in onCreate and cleared in onDestroy.
 */
package com.garverix.baidu;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.MKOLSearchRecord;
import com.garverix.baidu.map.OfflineDownloadMonitor;

import java.util.List;

public class OffLineTableActivity extends Activity implements View.OnClickListener {

	private static OffLineTableActivity instance = null;
	List cityList = null;
	OfflineTableAdapter adapter = null;
	private ListView listView = null;
	OfflineDownloadMonitor offlineManager = null;
	private EditText searchInput = null;
	private Button searchButton = null;
	private String logTag = "test";
	boolean initialized = false;

	/**
	 * Header record for the list that carries only a name, with -1 in cityID and size.
	 */
	private static MKOLSearchRecord createRecord(String name) {
		MKOLSearchRecord record = new MKOLSearchRecord();
		record.cityID = -1;
		record.cityName = name;
		record.size = -1;
		return record;
	}

	/**
	 * Every insert goes to index 0, so the list ends up in reverse order of insertion. With hot
	 * cities A then B the result is the hot-cities header, B, A, the nationwide header, then the
	 * offline cities. The list returned by getOfflineCityList is changed in place, and with no hot
	 * list only the nationwide header is added.
	 */
	final List buildCityList() {
		List list = null;
		if (offlineManager != null) {
			list = offlineManager.getOfflineCityList();
			if (list != null) {
				list.add(0, createRecord("全国"));
				List hots = offlineManager.getHotCityList();
				if (hots != null) {
					int len = hots.size();
					for (int i = 0; i < len; i++) {
						list.add(0, (MKOLSearchRecord) hots.get(i));
					}
					list.add(0, createRecord("热门城市"));
				}
			}
		}
		return list;
	}

	/**
	 * Returns the monitor's search result for the keyword, or null when no monitor was obtained.
	 */
	List searchCities(String keyword) {
		return offlineManager != null ? offlineManager.searchCity(keyword) : null;
	}

	/**
	 * Set as the search button's listener, but the empty body gives clicks no effect.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.offline_table);
		// The monitor is available only while the map activity exists; otherwise offlineManager
		// and cityList stay null.
		if (TrackMapActivity.getInstance() != null) {
			offlineManager = TrackMapActivity.getInstance().getOfflineMonitor();
		}
		cityList = buildCityList();
		listView = (ListView) findViewById(R.id.lv_offlinetable_list);

		adapter = new OfflineTableAdapter(this, this);

		listView.setAdapter(adapter);
		searchInput = (EditText) findViewById(R.id.tv_offlinetable_search);
		searchButton = (Button) findViewById(R.id.bt_offlinetable_search);
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
		searchButton.setOnClickListener(this);
		listView.setOnItemClickListener(new CitySelectListener(this));
	}

	@Override
	protected void onDestroy() {
		instance = null;
		offlineManager = null;
		// Clears and drops the city list, which is null when no monitor was found.
		if (cityList != null) {
			cityList.clear();
			cityList = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retvalue = false;
		// Only a first back press, not a key repeat, finishes the activity and returns false;
		// repeats and other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Log.e(this.logTag, "finish");
			finish();
		} else {
			retvalue = super.onKeyDown(keyCode, event);
		}
		return retvalue;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
