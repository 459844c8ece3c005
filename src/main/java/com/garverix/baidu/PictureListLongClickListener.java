/*
 * Toggles the picture list's selection mode on long press; entering the mode also selects the
 * current photo if there is one.
 */
package com.garverix.baidu;

import android.view.View;

final class PictureListLongClickListener implements View.OnLongClickListener {
	
	private PictureListActivity activity;

	PictureListLongClickListener(PictureListActivity activity) {
		this.activity = activity;
	}

	public boolean onLongClick(View v)
	{
		PictureListActivity.logMessage("onLongClick");
		if (this.activity.isSelectionMode())
			activity.exitSelectionMode();
		else
		{
			activity.enterSelectionMode();
			if (activity.getCurrentPhoto() != null)
				activity.toggleSelection(activity.getCurrentPhoto());
		}
		// Returning false reports the long press as not consumed.
		return false;
	}
}
