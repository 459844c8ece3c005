package com.garverix.baidu;

/**
 * Runnable that calls the activity's hideControls, for posting to a handler.
 */
final class HideControlsRunnable implements Runnable
{
	private PictureViewActivity activity;

	HideControlsRunnable(PictureViewActivity activity) {
		this.activity = activity;
	}

	public final void run()
	{
		this.activity.hideControls();
	}
}
