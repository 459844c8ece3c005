/*
 * Callbacks for an expander control: a tap on it, and steps to the next or previous item.
 */
package com.garverix.baidu;

public interface ExpanderListener {
	void onExpanderClicked();

	void onNext();

	void onPrevious();
}
