package com.garverix.baidu.export;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 轨迹列表项——存放对象
 */
final class TrackItemHolder
{
	/** Parent activity */
	private TrackImportActivity activity;
	
	/** The view to be shown as a convert view */
	View itemView;
	
	/** Container of left side of tracklist item view */
	LinearLayout leftContainer;
	
	/** Container of right side of tracklist item view */
	LinearLayout rightContainer;
	
	/** 轨迹标题 */
	TextView titleView;
	
	/** 轨迹子标题(内容摘要) */
	TextView subtitleView;
	
	/** 轨迹图标 */
	ImageView iconView;
	
	
	/**
	 * Keeps the activity that owns this list row.
	 */
	TrackItemHolder(final TrackImportActivity parentActivity)
	{
		this.activity = parentActivity;
	}
}
