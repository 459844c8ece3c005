package com.garverix.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calnelio.ImageManager;
import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.PhotoMarkCollection;

/**
 * Keeps the picture grid current: storage and media scanner changes rebuild it, photo mark
 * changes are applied to its collection, and a rotated picture gets its thumbnail reloaded.
 */
final class PictureListReceiver extends BroadcastReceiver {
	private final PictureListActivity activity;

	PictureListReceiver(PictureListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		PictureListActivity.logMessage("onReceive->" + action);
		if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
			// The two flags mean the same as in the general case below: storage not writable, then
			// scanner running.
			activity.refreshContent(false, true);
		} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
				|| Intent.ACTION_MEDIA_EJECT.equals(action)) {
			activity.refreshContent(true, false);
		} else if ("garverix.baidu.intent.action.PICTURE_ROTATED".equals(action)) {
			// The index is -1 when the extra is missing.
			activity.gridView.loadTile(intent.getIntExtra("Index", -1));
		} else {
			PhotoMarkCollection photos = activity.pictureAdapter;
			if ("garverix.baidu.intent.action.PHOTO_MARK_CHANGED".equals(action) && photos != null) {
				PhotoMark mark = intent.getParcelableExtra("Mark");
				// CHANGE_TYPE: 0 insert, 1 update, 2 delete
				switch (intent.getIntExtra("CHANGE_TYPE", -1)) {
				case 0:
					// The grid holds the photos of the current track only.
					if (App.getInstance().getTrackRecorder().getCurTrackTime()
							.equals(mark.getTrackTime())) {
						photos.add(mark);
					}
					break;
				case 1:
					photos.update(mark);
					// An update returns at once and skips the refresh below. Unknown change types
					// do the same.
					return;
				case 2:
					for (int i = 0; i < photos.getCount(); i++) {
						if (photos.getPhoto(i).getMarkId() == mark.getMarkId()) {
							// Only the first photo with a matching mark id is removed.
							photos.removeAt(i);
							break;
						}
					}
					break;
				default:
					return;
				}
			}
			// Inserts, deletes, other actions and changes arriving with no collection rebuild from
			// the current storage and scanner state.
			activity.refreshContent(!App.isExternalWritable(),
					ImageManager.isMediaScannerScanning(context.getContentResolver()));
		}
	}
}
