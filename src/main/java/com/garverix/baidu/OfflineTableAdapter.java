/*
 * Lists offline map cities for the offline table screen, one row per record in the activity's city
 * list. Rows reuse inflated views through a holder kept in the view tag. Each row shows the city
 * name and its size in megabytes. It also shows a download status from the offline manager when
 * the manager has update info for that city.
 */
package com.garverix.baidu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.MKOLSearchRecord;
import com.baidu.mapapi.MKOLUpdateElement;

final class OfflineTableAdapter extends BaseAdapter {

	private OffLineTableActivity activity;
	private LayoutInflater inflater;
	/**
	 * Labels are indexed by the update element's status value, so statuses 0 to 4 are expected.
	 */
	private String[] statusLabels = new String[] { "未定义", "正在下载 ", "等待下载 ",
			"已暂停", "已下载 " };

	public OfflineTableAdapter(OffLineTableActivity activity, Context context) {
		super();
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null city list shows an empty table.
		if (activity.cityList == null)
			return 0;
		return activity.cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ItemHolder item;
		View view;
		if (convertView == null) {
			item = new ItemHolder(activity);
			view = inflater.inflate(R.layout.offline_table_list_item_group_child,
					null);
			item.statusIcon = (ImageView) view
					.findViewById(R.id.iv_offlinetable_status);
			item.nameView = (TextView) view.findViewById(R.id.tv_offlinetable_name);
			item.sizeView = (TextView) view.findViewById(R.id.tv_offlinetable_size);
			item.statusView = (TextView) view.findViewById(R.id.tv_offlinetable_status);
			view.setTag(item);
		} else {
			view = convertView;
			item = (ItemHolder) view.getTag();
		}
		MKOLSearchRecord record = (MKOLSearchRecord) activity.cityList
				.get(position);
		// A record whose city ID and size are both -1 is shown as a name-only row with blank size
		// and status.
		if (record.cityID == -1) {
			if (record.size == -1) {
				item.nameView.setText(record.cityName);
				item.sizeView.setText("");
				item.statusView.setText("");
				return view;
			}
		}
		item.nameView.setText(record.cityName);
		// Bytes become megabytes with two decimals, e.g. 5242880 gives "5.00 M".
		item.sizeView.setText(String
				.format("%.2f M", record.size / 1048576f));
		MKOLUpdateElement info = activity.offlineManager
				.getUpdateInfo(record.cityID);
		if (info != null) {
			item.statusView.setText(statusLabels[info.status]);
			return view;
		}
		item.statusView.setText("");
		return view;
	}
}
