/*
 * Context view for the track map that keeps a reference to TrackMapActivity alongside the base
 * view built from the given context.
 */
package com.garverix.baidu;

import android.content.Context;

import com.garverix.baidu.orientation.BaseContextView;

final class TrackMapContextView extends BaseContextView {
	private TrackMapActivity activity = null;

	TrackMapContextView(TrackMapActivity activity,
			Context context) {
		super(context);
		this.activity = activity;
	}
}
