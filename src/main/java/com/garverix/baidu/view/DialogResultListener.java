package com.garverix.baidu.view;

/**
 * Takes a dialog's result, with the dialog's tag, and returns an int result.
 */
public interface DialogResultListener {
	public int onResult(Object result, Object tag);
}
