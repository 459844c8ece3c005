/*
 * Lists ended tracks from the t_track_info table and lets the toolbar show, delete, export or
 * browse the selected one. onCreate loads the list before it builds the adapter over it. A
 * receiver for TRACK_CHANGED stays registered until onDestroy. The static helpers take the
 * activity, read the selection from the adapter and return early when nothing is selected.
 */
package com.garverix.baidu;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.garverix.baidu.data.RecordState;
import com.garverix.baidu.data.TrackInfo;
import com.garverix.baidu.export.TrackExporter;
import com.garverix.baidu.export.TrackImportActivity;
import com.garverix.baidu.utils.LogTag;
import com.garverix.baidu.view.GeneralDialog;
import com.views.TitleBar;

import java.util.ArrayList;

/**
 * Page of MainActivity (MainTab.TRACKS) listing the saved tracks; the toolbar acts on the
 * selected row.
 */
public class TrackListActivity extends Activity {
	/**
	 * Holds TrackInfo rows and is passed whole to TrackInfoActivity; reloadTracks refills it in
	 * place instead of replacing it.
	 */
	ArrayList trackList = new ArrayList();
	int selectedIndex = -1;
	TrackListAdapter adapter;
	View emptyView;
	ListView listView;
	private TrackChangeReceiver receiver;
	/**
	 * One listener serves both title bar buttons and the toolbar, telling them apart by view.
	 */
	private View.OnClickListener clickListener = new TrackListToolbarClickListener(this);

	static void logDebug(String message) {
		App.getInstance().getLogger().log(LogTag.TrackListActivity, message);
	}

	// loads the ended tracks, newest first
	final void reloadTracks() {
		trackList.clear();
		// Lists only rows whose status code equals that of RECORD_END; ordering by start_time
		// descending puts the latest first. A null cursor leaves the list empty.
		Cursor cursor = App.getInstance().getDatabase().query("select * from t_track_info where status="
				+ TrackInfo.toStatusCode(RecordState.RECORD_END) + " order by start_time desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				trackList.add(TrackInfo.fromCursor(cursor));
			}
			cursor.close();
		}
	}

	private static TrackInfo selectedTrack(TrackListActivity activity) {
		int index = activity.adapter.getSelectedIndex();
		// Any negative index means no selection and yields null; otherwise the index is used
		// directly as a list position.
		return index < 0 ? null : (TrackInfo) activity.trackList.get(index);
	}

	static void showSelectedTrackDetail(TrackListActivity activity) {
		if (selectedTrack(activity) == null)
			return;
		Intent intent = new Intent(activity, TrackInfoActivity.class);
		// The whole list plus the position let the detail page open at the selected track.
		intent.putParcelableArrayListExtra("TrackList", activity.trackList);
		intent.putExtra("Position", activity.adapter.getSelectedIndex());
		activity.startActivity(intent);
	}

	static void onTitleBarLeftClick() {
		MainActivity.getInstance().closeCurrentActivity();
	}

	static void onTitleBarRightClick(TrackListActivity activity) {
		activity.startActivity(new Intent(activity, TrackImportActivity.class));
	}

	static void deleteSelectedTrack(TrackListActivity activity) {
		TrackInfo track = selectedTrack(activity);
		// No dialog is built when nothing is selected; the dialog is created on the MainActivity
		// instance.
		GeneralDialog dialog = track == null ? null : GeneralDialog.create("DELETE_TRACK", MainActivity.getInstance());
		if (dialog != null) {
			dialog.setTitle(R.string.pub_confirm);
			// The message reads: the confirm text, the track name in quotes followed by a question
			// mark, a blank line, then the photo notice.
			dialog.setMessage(activity.getString(R.string.tracklist_delete_confirm) + "\"" + track.getName() + "\"?\n\n"
					+ activity.getString(R.string.tracklist_delete_photo));
			dialog.setContentGravity(Gravity.CENTER);
			// The left button confirms the delete through TrackDeleteClickListener; the right one
			// cancels.
			dialog.setLeftButton(R.string.pub_confirm, new TrackDeleteClickListener(activity, dialog));
			dialog.setRightButton(R.string.pub_cancel, new TrackListDismissListener(activity, dialog));
			dialog.show();
		}
	}

	static void exportSelectedTrack(TrackListActivity activity) {
		if (selectedTrack(activity) != null)
			new TrackExporter(MainActivity.getInstance()).showExportDialog(selectedTrack(activity));
	}

	static void browseSelectedTrack(TrackListActivity activity) {
		if (selectedTrack(activity) == null)
			return;
		// The recorder switches to browsing this track before the map tab is shown.
		App.getInstance().getTrackRecorder().browseTrack(selectedTrack(activity));
		MainActivity.getInstance().updateView(MainTab.MAP);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logDebug("onCreate");
		setContentView(R.layout.track_list);

		TitleBar titleBar = (TitleBar) findViewById(R.id.tb_tracklist_titlebar);
		titleBar.inflateLayout(R.layout.titlebar);
		titleBar.setTitleText(R.string.tracklist_title);
		titleBar.setLeftBackground(R.drawable.titlebar_back_button_bg);
		titleBar.setLeftClickListener(clickListener);
		titleBar.setRightClickListener(clickListener);
		((Button) titleBar.findViewById(R.id.bt_titlebar_right)).setText(R.string.tracklist_import);
		findViewById(R.id.rl_toolbar_delete).setOnClickListener(clickListener);
		findViewById(R.id.rl_tracklist_toolbar_detail).setOnClickListener(clickListener);
		findViewById(R.id.rl_tracklist_toolbar_export).setOnClickListener(clickListener);
		findViewById(R.id.rl_tracklist_toolbar_browse).setOnClickListener(clickListener);

		emptyView = findViewById(R.id.tv_tracklist_empty);
		listView = (ListView) findViewById(R.id.lv_tracklist_list);
		// Loaded before the adapter is created and set, so the first display already has the rows.
		reloadTracks();
		adapter = new TrackListAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new TrackListItemClickListener(this));
		// Exactly one of the empty text and the list is visible, decided here from the size; with
		// 0 tracks the empty text shows and the list is gone.
		emptyView.setVisibility(trackList.size() == 0 ? View.VISIBLE : View.GONE);
		listView.setVisibility(trackList.size() == 0 ? View.GONE : View.VISIBLE);

		receiver = new TrackChangeReceiver(this);
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(receiver, new IntentFilter("garverix.baidu.intent.action.TRACK_CHANGED"));
	}

	@Override
	protected void onDestroy() {
		logDebug("onDestroy");
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
