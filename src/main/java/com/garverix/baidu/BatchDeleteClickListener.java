/*
 * Deletes photo marks after a confirmation dialog: every item selected in the list activity or,
 * outside selection mode, the photo shown now. Each mark is deleted from storage and then dropped
 * from the list adapter. After that the list is refreshed and the dialog closed.
 */
package com.garverix.baidu;

import android.view.View;

import com.calnelio.ImageManager;
import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.PhotoMarkLoader;
import com.garverix.baidu.view.GeneralDialog;

import java.util.ArrayList;
import java.util.Iterator;

final class BatchDeleteClickListener implements View.OnClickListener {
	
	private final GeneralDialog dialog;
	private PictureListActivity activity;

	BatchDeleteClickListener(PictureListActivity activity, GeneralDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		ArrayList<PhotoMarkLoader> items = new ArrayList<PhotoMarkLoader>();
		if (activity.isSelectionMode()) {
			// The items are copied before exitSelectionMode drops selectedItems.
			Iterator iter = activity.selectedItems.iterator();
			while (iter.hasNext())
				items.add((PhotoMarkLoader)iter.next());
			this.activity.exitSelectionMode();
		} else {
			// Outside selection mode, only the current photo is deleted.
			items.add(activity.getCurrentPhoto());
		}
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			PhotoMarkLoader loader = (PhotoMarkLoader) iter.next();
			PhotoMark.delete(activity, loader.getPhotoMark());
			activity.pictureAdapter.remove(loader);
		}
		// The refresh is told whether the media scanner is still running.
		activity.refreshContent(false, ImageManager.isMediaScannerScanning(activity.getContentResolver()));
		this.dialog.dismiss();
	}
}
