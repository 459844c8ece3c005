/*
 * Click listener that dismisses the GeneralDialog it was built with, whatever view was clicked.
 */
package com.garverix.baidu.utils;

import android.view.View;

import com.garverix.baidu.view.GeneralDialog;

/**
 * 弹出框按钮回调
 * 
 */
final class DismissClickListener implements View.OnClickListener {
	private AddressResolver resolver;
	private final GeneralDialog dialog;
	
	DismissClickListener(final AddressResolver reverseAddress,
			final GeneralDialog generialDialog) {
		resolver = reverseAddress;
		dialog = generialDialog;
	}
	
	@Override
	public final void onClick(final View view) {
		this.dialog.dismiss();
		
		return;
	}
}
