package com.calnelio;

import android.os.Handler;
import android.os.Message;

/**
 * UI-thread handler of the picture viewer: runs the delayed slideshow steps (message 1, so they
 * can be removed together) and hands on the pictures its ImageLoader loaded.
 */
public final class SlideHandler extends Handler {
	static final int STEP = 1;

	static final int LOADED = 2;

	private final ImageLoader loader;

	public SlideHandler(ImageLoader loader) {
		this.loader = loader;
	}

	// Runs the task after the delay in ms.
	public final void post(Runnable task, long delay) {
		// All slideshow steps use what STEP, so removeMessages(STEP) drops every pending one.
		sendMessageDelayed(obtainMessage(STEP, task), delay);
	}

	@Override
	public void handleMessage(Message msg) {
		// Loaded results are checked against the loader's generation before they are used.
		if (msg.what == STEP) {
			((Runnable) msg.obj).run();
		} else if (msg.what == LOADED) {
			((ImageLoader.Loaded) msg.obj).deliver(loader);
		}
	}
}
