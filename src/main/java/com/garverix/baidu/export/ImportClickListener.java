/*
 * Dispatches clicks on the track import screen by view id. The title-bar left button closes the
 * activity, and the delete and import items go to TrackImportActivity's static helpers. Any other
 * id is ignored.
 */
package com.garverix.baidu.export;

import android.view.View;

import com.garverix.baidu.R;

final class ImportClickListener implements View.OnClickListener
{
	private TrackImportActivity activity;

	ImportClickListener(TrackImportActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.bt_titlebar_left:
			activity.finish();
			break;

		case R.id.ll_importfile_delete:
			TrackImportActivity.confirmDeleteSelectedTrack(activity);
			break;

		case R.id.ll_importfile_import:
			TrackImportActivity.importSelectedTrack(activity);
			break;

		default:
			break;
		}

	}
}
