package com.garverix.baidu.view;

import android.view.animation.Interpolator;

/**
 * The rail curve of the popup's content: it runs past the end (up to 1.2) and settles back.
 */
final class PopupInterpolator implements Interpolator {

	private QuickActionPopup popup;

	PopupInterpolator(QuickActionPopup popup) {
		this.popup = popup;
	}

	@Override
	public final float getInterpolation(float t) {
		float inner = t * 1.55f - 1.1f;
		// t 0 gives -0.01, the peak of 1.2 comes near t 0.71, and t 1 gives 0.9975.
		return 1.2f - inner * inner;
	}
}
