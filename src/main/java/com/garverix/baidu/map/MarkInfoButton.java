/*
 * Button that listens to its own clicks and opens the mark menu through the MainActivity
 * singleton. When this listener is attached to toolbar views, their ids switch to the track list,
 * take a photo or add a way mark.
 */
package com.garverix.baidu.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.garverix.baidu.MainActivity;
import com.garverix.baidu.MainTab;
import com.garverix.baidu.R;
import com.garverix.baidu.view.QuickActionPopup;

public class MarkInfoButton extends Button implements View.OnClickListener {
	private String tag = MarkInfoButton.class.getSimpleName();
	private QuickActionPopup infoListener = null;

	public MarkInfoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each MainActivity call is skipped while no instance exists.
		if (v.getId() == this.getId()) {
			if (MainActivity.getInstance() != null)
				MainActivity.getInstance().showMarkMenu(v);
		} else {
			if (MainActivity.getInstance() != null) {
				switch (v.getId()) {
				case R.id.rl_toolbar_tracklist:
					MainActivity.getInstance().updateView(MainTab.TRACKS);
					break;
				case R.id.rl_toolbar_photomark:
					MainActivity.getInstance().takePhoto();
					break;
				case R.id.rl_toolbar_waymark:
					MainActivity.getInstance().addWayMark();
					break;
				default:
					break;					
				}
			}
		}
	}
}
