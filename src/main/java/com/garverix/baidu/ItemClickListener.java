package com.garverix.baidu;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * Passes the chosen item's "TypeIndex" and the dialog's tag to the listener, then dismisses
 * the dialog.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
	private ActivityTypeDialog popup = null;

	ItemClickListener(ActivityTypeDialog dialog) {
		this.popup = dialog;
	}

	@Override
	public final void onItemClick(AdapterView parent,
			View view, int position, long id) {
		// The dialog closes even when there is no listener.
		if (this.popup.listener != null) {
			HashMap item = (HashMap) this.popup.items.get(position);
			this.popup.listener.onResult(item.get("TypeIndex"), this.popup.tag);
		}
		this.popup.dismiss();
	}
}
