/*
 * Relative layout that records the display size at construction and compares it with the current
 * size on each draw pass. When both width and height have changed and the shared quick action
 * popup is showing, it dismisses the popup window and calls show again. The anchor, parent group,
 * interaction flag and content view setters only store references.
 */
package com.garverix.baidu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class RelativeView extends RelativeLayout{
	private boolean interactive = false;
	private boolean locked = false;
	private View anchorView = null;
	private ViewGroup parentGroup = null;
	private View contentView = null;
	private WindowManager windowManager = null;
	private int displayWidth = 0;
	private int displayHeight = 0;
	private int pendingOffset = 0;
	private int baseOffset = 0;

	public RelativeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		displayWidth = windowManager.getDefaultDisplay().getWidth();
		displayHeight = windowManager.getDefaultDisplay().getHeight();

	}

	public final void setAnchorView(View view) {
		this.anchorView = view;
	}

	public final void setParentGroup(ViewGroup group) {
		this.parentGroup = group;
	}

	public final void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public final void setContentView(View view) {
		contentView = view;
	}

	/**
	 * 屏幕尺寸变化时重新显示弹出窗口
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Example: going from 480x800 to 800x480 changes both dimensions, so the popup is
		// re-shown. A change in only one dimension is ignored and leaves the stored size
		// unchanged.
		if (displayWidth != windowManager.getDefaultDisplay().getWidth()
				&& displayHeight != windowManager.getDefaultDisplay().getHeight()) {
			displayWidth = windowManager.getDefaultDisplay().getWidth();
			displayHeight = windowManager.getDefaultDisplay().getHeight();
			if (QuickActionPopup.getInstance().isShown()) {
				QuickActionPopup.getInstance().getPopupWindow().dismiss();
				QuickActionPopup.getInstance().show();
			}
		}
		super.dispatchDraw(canvas);
	}

}
