/*
 * Registers itself as its own listener through init. Every state callback refreshes the offline
 * list, and a type 6 callback with a positive state also shows a long toast with the state number
 * between two strings.
 */
package com.garverix.baidu.map;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKOfflineMap;
import com.baidu.mapapi.MKOfflineMapListener;
import com.garverix.baidu.R;

public final class OfflineDownloadMonitor extends MKOfflineMap implements
		MKOfflineMapListener {
	private Context context = null;

	public OfflineDownloadMonitor(Context context, BMapManager manager) {
		Log.e("debug", "mkOfflineMap");

		this.context = context;
		init(manager, this);
		Log.e("debug", "mkOfflineMap.init2");
	}

	public final void onGetOfflineMapState(int type, int state) {
		Log.e("debug", "arg0=" + type + " arg1 =" + state);
		// an open offline list shows the new download states
		com.garverix.baidu.OffLineActivity.refresh();

		switch (type) {
		// Other types, and states of 0 or below, only refresh.
		case 6:
			if (state > 0) {
				Toast
						.makeText(
								context,
								(context.getResources().getString(
										R.string.track_offline_push1))
										+ state
										+ (context.getResources().getString(
												R.string.track_offline_push2)),
								Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
}
