/*
 * Panel of three columns, left, center and right, each showing a name, a value and a unit,
 * inflated from map_base_info. The last constructed instance is kept in a static field for
 * getInstance. The setters write into the nine text views found at construction, and a click on
 * the panel starts an activity through an intent action.
 */
package com.garverix.baidu.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garverix.baidu.App;
import com.garverix.baidu.R;
import com.garverix.baidu.utils.LogTag;

public class TrackerBaseInfo extends LinearLayout implements View.OnClickListener,
		View.OnFocusChangeListener, View.OnTouchListener {
	private static TrackerBaseInfo instance = null;

	private TextView[] valueViews = null;
	/**
	 * Index c is the name of column c (0 left, 1 center, 2 right), c + 3 is its value and c + 6
	 * its unit; the setters depend on this order.
	 */
	private int[] valueIds = { R.id.map_tv_left_dialog_name,
			R.id.map_tv_center_dialog_name, R.id.map_tv_right_dialog_name,
			R.id.map_tv_left_dialog_values, R.id.map_tv_center_dialog_vlaues,
			R.id.map_tv_right_dialog_values, R.id.map_tv_left_dialog_unit,
			R.id.map_tv_center_dialog_unit, R.id.map_tv_right_dialog_unit };

	private int[] followIconIds = { R.drawable.btn_follow_on,
			R.drawable.btn_follow_off };

	private Drawable[] followIcons = null;
	private Context context = null;
	/**
	 * Stays -1 until findValueViews runs, so setValueText writes nothing before the views exist.
	 */
	private int valueCount = -1;

	private View rootView = null;

	public TrackerBaseInfo(Context context, AttributeSet attrs) {
		super(context, attrs);

		logMessage("--TrackerBaseInfo---init--");
		// Each new panel replaces the static instance.
		instance = this;
		this.context = context;

		rootView = LayoutInflater.from(context).inflate(
				R.layout.map_base_info, this, true);
		rootView.setOnClickListener(this);

		loadFollowIcons();
		findValueViews();

		logMessage("---TrackerBaseInfo-----");
	}

	public static TrackerBaseInfo getInstance() {
		return instance;
	}

	/**
	 * Indexes at or beyond valueCount are ignored.
	 */
	private void setValueText(int index, String value) {
		if ((-1 <= index) && (valueCount > index)) {
			valueViews[index].setText(value);
		}
	}

	private static void logMessage(String msg) {
		App.getInstance().getLogger()
				.info(LogTag.TrackMapActivity, msg);
	}

	private void loadFollowIcons() {
		int count = followIconIds.length;

		followIcons = new Drawable[count];
		for (int i = 0; i < count; i++) {
			followIcons[i] = context.getResources().getDrawable(
					followIconIds[i]);
		}
	}

	private void findValueViews() {
		int count = valueIds.length;
		valueCount = count;

		valueViews = new TextView[count];
		for (int i = 0; i < count; i++) {
			valueViews[i] = (TextView) rootView.findViewById(valueIds[i]);
		}
	}

	/**
	 * A null argument leaves that field's text unchanged.
	 */
	public final void setLeftValues(String name, String value, String unit) {
		if (name != null)
			setValueText(0, name);
		if (value != null)
			setValueText(3, value);

		if (unit != null)
			setValueText(6, unit);
	}

	public final void setVisible(boolean show) {
		// INVISIBLE keeps the panel's space in the layout.
		rootView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	public final void setRightValues(String name, String value, String unit) {
		if (name != null)
			setValueText(2, name);
		if (value != null)
			setValueText(5, value);
		if (unit != null)
			setValueText(8, unit);
	}

	public final void setCenterValues(String name, String value, String unit) {
		if (name != null)
			setValueText(1, name);
		if (value != null)
			setValueText(4, value);
		if (unit != null)
			setValueText(7, unit);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		// Only a click on the panel root starts the activity; other ids do nothing.
		case R.id.map_lin_base_info:
			Intent tSettingIntent = new Intent();
			tSettingIntent.setAction("android.settings.pref_show_screen");
			context.startActivity(tSettingIntent);
			break;
		default:
			break;
		}
	}

	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * Returns false so touches are not consumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
