/*
 * Shared click handler for the toolbar's two buttons, dispatched by view id. The close button
 * reports to the listener before swapping to the open layout. The open button swaps to the close
 * layout first and then reports. Clicks from other ids are ignored.
 */
package com.garverix.baidu.view;

import android.view.View;

import com.garverix.baidu.R;

final class ToolbarClickListener implements View.OnClickListener {
	
	private PopupToolbar toolbar;
	
	ToolbarClickListener(PopupToolbar toolbar) {
		this.toolbar = toolbar;
	}
	
	public final void onClick(View v) {
		switch (v.getId())
		{
		case R.id.bt_poptb_close:
			if (toolbar.listener != null)
				toolbar.listener.onToolbarClosed();

			toolbar.closeLayout.setVisibility(View.GONE);
			toolbar.openLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.bt_poptb_open:
			toolbar.openLayout.setVisibility(View.GONE);
			toolbar.closeLayout.setVisibility(View.VISIBLE);
			
			if (toolbar.listener != null)
				toolbar.listener.onToolbarOpened();
			break;
		}
	}
	
}
