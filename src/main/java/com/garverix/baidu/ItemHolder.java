/*
 * Holds the icon and three text views of one offline-list row, so they can be reused.
 */
package com.garverix.baidu;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemHolder {
	ImageView statusIcon;

	TextView nameView;

	TextView sizeView;

	TextView statusView;

    private OffLineTableActivity activity;
    
	ItemHolder(OffLineTableActivity activity) {
	    super();
	    this.activity = activity;
    }

}
