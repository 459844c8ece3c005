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
	View detailView;
	
	/** Container of left side of tracklist item view */
	LinearLayout importButton;
	
	/** Container of right side of tracklist item view */
	LinearLayout deleteButton;
	
	/** 轨迹标题 */
	TextView fileNameView;
	
	/** 轨迹子标题(内容摘要) */
	TextView fileSizeView;
	
	/** 轨迹图标 */
	ImageView statusView;
	
	
	/**
	 * Keeps the activity that owns this list row.
	 */
	TrackItemHolder(final TrackImportActivity parentActivity)
	{
		this.activity = parentActivity;
	}
}
