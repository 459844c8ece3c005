/*
 * Shows the activity's trackFiles as a list, one row per file with its name, a rounded size and an
 * expand icon. The selection lives in the activity's selectedIndex, which this adapter reads and
 * the item click listener sets. Only the matching row shows its detail panel, and its import and
 * delete buttons share the activity's clickListener.
 */
package com.garverix.baidu.export;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garverix.baidu.R;

import java.io.File;

final class ImportFileAdapter extends BaseAdapter {
	private TrackImportActivity activity;
	private LayoutInflater inflater;

	public ImportFileAdapter(TrackImportActivity activity, Context context) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		// Starts with no row expanded, because -1 matches no list position.
		activity.selectedIndex = -1;
	}

	public final int getSelectedIndex() {
		// With no files there is nothing to select, so the stored index is reset to -1 before it
		// is returned.
		if (this.activity.trackFiles == null || this.activity.trackFiles.length == 0) 
			this.activity.selectedIndex = -1;

		return this.activity.selectedIndex;
	}

	public final void setSelectedIndex(int selectedIndex) {
		this.activity.selectedIndex = selectedIndex;
	}

	@Override
	public final int getCount() {
		int count = 0;
		if (this.activity.trackFiles != null)
			count = this.activity.trackFiles.length;

		return count;
	}

	@Override
	public final Object getItem(int index) {
		return null;
	}

	@Override
	public final long getItemId(int index) {
		return 0L;
	}

	@Override
	public final View getView(int index, View convertView, ViewGroup parent) {
		TrackItemHolder holder;
		if (convertView == null) {
    		// A holder is built only when a new row is inflated. Recycled rows reuse the holder
    		// kept in their tag, so the lookups and listener wiring run once per row view.
    		holder = new TrackItemHolder(activity);
			//布局初始化
			convertView = this.inflater.inflate(R.layout.importfile_list_item, null);
			holder.fileNameView = (TextView) convertView.findViewById(R.id.tv_importfile_filename);
			holder.fileSizeView = (TextView) convertView.findViewById(R.id.tv_importfile_filesize);
			holder.statusView = (ImageView) convertView.findViewById(R.id.iv_importfile_status);
			holder.detailView = convertView.findViewById(R.id.ll_importfile_detail);
			holder.importButton = ((LinearLayout) convertView.findViewById(R.id.ll_importfile_import));
			holder.deleteButton = ((LinearLayout) convertView.findViewById(R.id.ll_importfile_delete));
			holder.importButton.setOnClickListener(this.activity.clickListener);
			holder.deleteButton.setOnClickListener(this.activity.clickListener);
			//在view中设定一个tag（有一些类似view索引的意思），在调用这个view的时候可以获取到这个tag
			convertView.setTag(holder);
		} else{

			holder = (TrackItemHolder) convertView.getTag();
		}

		File trackFile = this.activity.trackFiles[index];

		holder.fileNameView.setText(trackFile.getName());
		
		// Sizes use integer division and round down. For example, 1536 bytes shows as 1 KB, and
		// 5,000,000 bytes gives 4882 KB, which shows as 4 M.
		if (trackFile.length() < 1024L) {
			holder.fileSizeView.setText(trackFile.length() + " B");
		} else {
			long size = trackFile.length() / 1024;
			if (size < 1024L)
				holder.fileSizeView.setText(size + " KB");
			else
				holder.fileSizeView.setText(size / 1024 + " M");
			
		}

		// Every bind sets both states, because a recycled row may still carry the expanded look of
		// another position.
		if (index == this.activity.selectedIndex) {
			holder.detailView.setVisibility(View.VISIBLE);
			holder.statusView.setImageResource(R.drawable.img_offline_expander_ic_maximized);
		} else {
			holder.detailView.setVisibility(View.GONE);
			holder.statusView.setImageResource(R.drawable.img_offline_expander_ic_minimized);
		}

		return convertView;
	}
}
