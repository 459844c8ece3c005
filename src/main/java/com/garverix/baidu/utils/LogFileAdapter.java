/*
 * List adapter that shows each log file as a checkbox labelled with its name and ticked to match
 * its checked flag.
 */
package com.garverix.baidu.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.garverix.baidu.R;

import java.util.List;

/**
 * 日志文件列表适配器
 * 
 */
final class LogFileAdapter extends BaseAdapter {
	/**
	 * Must be non-null and hold only LogFileItem entries, since getCount calls size and getView
	 * casts each element.
	 */
	private List files = null;
	private Context context = null;

	/**
	 * 构造函数
	 * @param logFiles 日志文件列表
	 * @param context 页面上下文
	 * 
	 */
	public LogFileAdapter(final List logFiles, final Context context) {
		files = logFiles;
		this.context = context;
	}

	@Override
	public final int getCount() {
		return files.size();
	}

	@Override
	public final Object getItem(final int position) {
		return files.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	/**
	 * A fresh row is inflated on every call and convertView is never reused, so a row's checkbox
	 * state always comes straight from its LogFileItem.
	 */
	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.log_filelist, null);
		CheckBox cb = (CheckBox) view.findViewById(R.id.log_filename);
		cb.setText(((LogFileItem) files.get(position)).fileName);
		if (((LogFileItem) files.get(position)).checked) {
			cb.setChecked(true);
		} else {
			cb.setChecked(false);
		}

		return view;
	}
}
