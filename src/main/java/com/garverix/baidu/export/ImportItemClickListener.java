/*
 * Turns a tap on a row into the new selection and redraws the list, so the adapter expands that
 * row and collapses the previous one.
 */
package com.garverix.baidu.export;

import android.view.View;
import android.widget.AdapterView;

final class ImportItemClickListener implements AdapterView.OnItemClickListener {
	private TrackImportActivity activity;
	
	ImportItemClickListener(TrackImportActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		this.activity.adapter.setSelectedIndex(position);
		this.activity.adapter.notifyDataSetChanged();
	}
}
