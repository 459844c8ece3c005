package com.garverix.baidu;

/**
 * Callbacks for an expandable mark info panel.
 */
public abstract interface ExpanderListener {
	public abstract void onExpanderClicked();

	public abstract void onNext();

	public abstract void onPrevious();
}
