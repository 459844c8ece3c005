/*
 * Lists the way marks of the track being recorded. onCreate reads them from the database into
 * wayMarkList, shows either the list or the empty text, attaches the adapter and click listener,
 * and registers a receiver for way mark change broadcasts that onDestroy unregisters. The receiver
 * has to be registered before onDestroy runs, because unregistering a receiver that was never
 * registered throws.
 */
package com.garverix.baidu;

import android.app.Activity;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.garverix.baidu.data.WayMark;
import com.garverix.baidu.utils.LogTag;

import java.util.ArrayList;

/**
 * The way mark list of the marks page, a child of MarkActivity; kept current by WayMarkReceiver.
 */
public class WayMarkListActivity extends Activity {
	WayMarkListAdapter adapter = null;
	ArrayList wayMarkList = new ArrayList();
	int selectedIndex = -1;
	ListView listView = null;
	View emptyView = null;
	private WayMarkReceiver receiver = null;

	static void log(String message) {
		App.getInstance().getLogger().log(LogTag.WayMarkListActivity, message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		log("onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waymark_list);
		listView = (ListView) findViewById(R.id.lv_waymark_list);
		emptyView = findViewById(R.id.tv_waymark_empty);

		// The current track's way marks, joined with their mark rows, in id order.
		Cursor cursor = App.getInstance().getDatabase().query(
				"select * from t_way_mark,t_mark_info where t_way_mark.id=t_mark_info.id"
						+ " and t_way_mark.track_time=? order by t_way_mark.id asc",
				new String[] { String.valueOf(App.getInstance().getTrackRecorder().getCurTrackTime()) });
		// A null cursor leaves the list empty, so the empty text is shown.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				wayMarkList.add(WayMark.fromFullCursor(cursor));
			}
			cursor.close();
		}
		// Exactly one of the empty text and the list is visible: with zero marks the text shows
		// and the list is gone.
		emptyView.setVisibility(wayMarkList.size() == 0 ? View.VISIBLE : View.GONE);
		listView.setVisibility(wayMarkList.size() == 0 ? View.GONE : View.VISIBLE);

		adapter = new WayMarkListAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new WayMarkItemClickListener(this));

		receiver = new WayMarkReceiver(this);
		registerReceiver(receiver, new IntentFilter("garverix.baidu.intent.action.WAY_MARK_CHANGED"));
	}

	@Override
	protected void onDestroy() {
		log("onDestroy");
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
