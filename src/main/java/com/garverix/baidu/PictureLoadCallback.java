/*
 * Receives images for the picture viewer's current position, with a max size of 2048. It wants
 * full images only for offset 0, and thumbnails only for offsets not already cached.
 */
package com.garverix.baidu;

import android.view.View;

import com.calnelio.ImageLoadCallback;
import com.calnelio.ImageData;

final class PictureLoadCallback implements ImageLoadCallback {
	
	private PictureViewActivity activity;
	
	PictureLoadCallback(PictureViewActivity activity){
		this.activity = activity;
	}
	
	@Override
	public int getMaxSize() {
		return 2048;
	}

	@Override
	public void imageLoaded(int pos, int offset, ImageData image, boolean isThumb) {
		PictureViewActivity.log("imageLoaded->pos:" + pos + ", offset:" + offset + ", isThumb:" + isThumb + ", mCurrentPosition:" + activity.mCurrentPosition);
		// Results for a position the viewer has already left are recycled and dropped.
		if (pos != activity.mCurrentPosition) {
			image.recycle();
			return;
		}
		if (isThumb)
			activity.mCache.put(pos + offset, image.getBitmap());
		if (offset == 0) {
			// A null bitmap at offset 0 shows the missing-image view instead.
			if (image.getBitmap() == null) {
				activity.missingView.setVisibility(View.VISIBLE);
			} else {
				if (activity.missingView.isShown())
					activity.missingView.setVisibility(View.GONE);
				PictureViewActivity.log("isThumb:" + isThumb + ", width:" + image.getBitmap().getWidth() + ", height:" + image.getBitmap().getHeight());
			}
			activity.mImageView.setImageHolder(image, isThumb);
			activity.updateZoomButtons();
		}
	}

	@Override
	public boolean wantsFullImage(int i) {
		return i == 0;
	}

	@Override
	public boolean wantsThumbnail(int i, int offset) {
		return !activity.mCache.contains(i+offset);
	}

	@Override
	public int[] getSizes() {
		return PictureViewActivity.directions;
	}
}
