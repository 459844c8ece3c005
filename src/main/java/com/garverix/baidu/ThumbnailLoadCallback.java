/*
 * Requests thumbnails only, with a max size of 480, and posts each loaded image to the picture
 * viewer's handler in a PictureSlideRunnable.
 */
package com.garverix.baidu;

import com.calnelio.ImageLoadCallback;
import com.calnelio.ImageData;

final class ThumbnailLoadCallback implements ImageLoadCallback
{
	final PictureViewActivity activity;
	private final int position;
	private final long startTime;
	private final boolean isThumb;
	
	ThumbnailLoadCallback(PictureViewActivity activity, long startTime, int position, boolean isThumb)
	{
		this.activity = activity;
		this.startTime = startTime;
		this.position = position;
		this.isThumb = isThumb;
	}
	
	@Override
	public int getMaxSize()
	{
		return 480;
	}

	@Override
	public void imageLoaded(int position, int offset, ImageData image, boolean isThumb)
	{
	    // The delay is startTime minus now, floored at 0: a startTime 300 ms ahead gives 300, and
	    // one already past gives 0.
	    long time = Math.max(0, startTime - System.currentTimeMillis());
	    
		// The runnable gets the position and thumb flag fixed at construction, not the ones passed
		// in.
		activity.mHandler.post(new PictureSlideRunnable(this, image, this.position, this.isThumb), time);
	}

	@Override
	public boolean wantsFullImage(int offset)
	{
		return false;
	}

	@Override
	public boolean wantsThumbnail(int pos, int offset)
	{
		return true;
	}

	@Override
	public int[] getSizes()
	{
		return PictureViewActivity.scratch;
	}
}
