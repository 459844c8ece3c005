package com.garverix.baidu;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Plain holder for one row's image view and its three text views.
 */
final class ViewHolder {
	ImageView thumbnail;

	TextView nameText;

	TextView sizeText;

	TextView dateText;

    private OffLineTableActivity activity;
    
	ViewHolder(OffLineTableActivity activity) {
	    super();
	    this.activity = activity;
    }

}
