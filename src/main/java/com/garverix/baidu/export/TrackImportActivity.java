/*
 * Lists the track files in the app's tracks directory and lets the user import or delete the
 * selected one. onCreate finds the views, loads the files and then attaches the adapter and item
 * listener. It then shows either the list or the no-file message. The static import and delete
 * helpers take the activity and act only when trackFiles is non-empty.
 */
package com.garverix.baidu.export;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garverix.baidu.App;
import com.garverix.baidu.R;
import com.garverix.baidu.utils.LogTag;
import com.garverix.baidu.view.GeneralDialog;
import com.views.TitleBar;

import java.io.File;

public class TrackImportActivity extends Activity {
	/**
	 * Set by the constructor and cleared in onDestroy, so it points at this activity only between
	 * those two calls.
	 */
	private static TrackImportActivity instance = null;
	private SharedPreferences prefs;
	/**
	 * Stays null until the directory is listed, and also if storage is not mounted or the listing
	 * fails.
	 */
	File[] trackFiles = null;
	
	private TitleBar titleBar;
	TextView noFileView;
	ListView trackListView;
	/**
	 * Position of the expanded row, or -1 for none. It is held here but read and written through
	 * the adapter.
	 */
	int selectedIndex;
	ImportFileAdapter adapter;
	
	/** 开始初始化 */
	public TrackImportActivity() {
		instance = this;
	}
	
	/**
	 * Created with the activity itself before onCreate, so the title bar and every row's buttons
	 * share one instance.
	 */
	View.OnClickListener clickListener = new ImportClickListener(this);

	final void loadTrackFiles(){
		// The unmounted branch writes into noFileView, so the view must already be found, and
		// trackFiles is left unchanged.
		if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			noFileView.setText(R.string.main_sdcard_notexist);
			recordLog("SD card not exist!");
		} else {
			File file = new File(App.getTracksDirectory());
			if (!file.exists()) {
				file.mkdirs();
			}
			trackFiles = file.listFiles(new TrackFileFilter(this));

		}
	}
	
	static void importSelectedTrack(TrackImportActivity activity) {
		if (!App.isExternalWritable()) {
			Toast.makeText(activity, R.string.pub_storer_invalid, Toast.LENGTH_SHORT).show();
		} else if (activity.trackFiles != null && activity.trackFiles.length != 0) {
			// Picks the file at the adapter's selected index, and shows the dialog only if
			// newInstance returned one.
			ImportProcessDialog dialog = ImportProcessDialog.newInstance(activity, activity.trackFiles[activity.adapter.getSelectedIndex()]);
			if (dialog != null) {
				dialog.show();
			}
		}
	}
	
	private static void recordLog(String message) {
		App.getInstance().getLogger().log(LogTag.TrackListActivity, message);
	}
	
	static void confirmDeleteSelectedTrack(TrackImportActivity activity) {
		if (activity.trackFiles != null && activity.trackFiles.length != 0) {
			GeneralDialog dialog = GeneralDialog.create("File_DELETE_CONFIRM", activity);
			if (dialog != null) {
				dialog.setTitle(R.string.pub_confirm);
				dialog.setMessage(R.string.import_delete_confirm);
				dialog.setContentGravity(Gravity.CENTER);
				// The confirm button on the left gets the delete listener, and the cancel button
				// on the right gets the dismiss listener.
				dialog.setLeftButton(R.string.pub_confirm, new DeleteImportClickListener(activity, dialog));
				dialog.setRightButton(R.string.pub_cancel, new DismissDialogClickListener(activity, dialog));
				dialog.show();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_import);
		
		recordLog("onCreate");
		prefs = getSharedPreferences("SysParam", Context.MODE_PRIVATE);
		
		//初始化自定义标题栏
		titleBar = (TitleBar) findViewById(R.id.tb_trakimport_titlebar);
		titleBar.inflateLayout(R.layout.titlebar);
		titleBar.setRightVisibility(View.INVISIBLE);
		titleBar.setLeftClickListener(clickListener);
		titleBar.setLeftBackground(R.drawable.titlebar_back_button_bg);
		titleBar.setRightBackground(R.drawable.titlebar_back_button_bg);
		titleBar.setTitleText(R.string.import_title);

		noFileView = (TextView) findViewById(R.id.tv_trackimport_nofile);
		trackListView = (ListView) findViewById(R.id.lv_trackimport_tracklist);
		loadTrackFiles();
		// Built after loading so that its first getCount sees the files; its constructor also
		// resets selectedIndex to -1.
		adapter = new ImportFileAdapter(this, this);
		trackListView.setAdapter(adapter);
		
		trackListView.setOnItemClickListener(new ImportItemClickListener(this));
		
		if (trackFiles == null || trackFiles.length == 0) {
			noFileView.setVisibility(View.VISIBLE);
			trackListView.setVisibility(View.GONE);
		} else{
			noFileView.setVisibility(View.GONE);
			trackListView.setVisibility(View.VISIBLE);
		}

	}
	
	@Override
	protected void onDestroy() {
		recordLog("onDestroy");
		// Dropping the file array, the adapter and the static instance lets them be collected
		// along with the activity.
		if (trackFiles != null){
			trackFiles = null;
		}
		adapter = null;
		
		instance = null;
		super.onDestroy();
	}
}
