package com.garverix.baidu.export;

import android.view.View;
import android.widget.AdapterView;

/**
 * Records the tapped position as the selected row.
 */
final class ImportItemClickListener implements AdapterView.OnItemClickListener {
	private TrackImportActivity activity;
	
	ImportItemClickListener(TrackImportActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// This only sets the index; the list is not redrawn here.
		this.activity.adapter.setSelectedIndex(position);
	}
}
