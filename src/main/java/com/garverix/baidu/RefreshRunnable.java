package com.garverix.baidu;

/**
 * Runnable that calls the activity's delayedRefresh, for posting to a handler.
 */
final class RefreshRunnable implements Runnable
{
	private PictureViewActivity activity;

	RefreshRunnable(PictureViewActivity activity) {
		this.activity = activity;
	}

	public final void run()
	{
		this.activity.hideControls();
	}
}
