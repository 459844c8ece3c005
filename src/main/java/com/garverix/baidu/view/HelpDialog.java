/*
 * Help panel view that inflates its layout into itself and keeps a reference to the prompt text
 * view. It registers itself as its own click listener, but that handler does nothing. The
 * constructor stores the newest instance in a static field, so constructing a second panel
 * replaces the first reference.
 */
package com.garverix.baidu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garverix.baidu.R;

import java.util.ArrayList;

public class HelpDialog extends LinearLayout implements View.OnClickListener {
	private static HelpDialog instance = null;
	private View contentView = null;
	private TextView promptView = null;
	private ArrayList items = null;
	private int anchorLocation[] = new int[2];
	private int windowLocation[] = new int[2];
	private boolean shown = false;
	private boolean animating = false;
	private int displayDuration = 5000;

	public HelpDialog(Context context, AttributeSet attrs) {
		super(context, attrs);

		instance = this;
		items = new ArrayList();

		// With this view as the root and attach set to true, the layout is added as a child and
		// the call returns this view itself, so contentView is the panel.
		contentView = LayoutInflater.from(context).inflate(
				R.layout.help_dialoge, this, true);

		promptView = (TextView) contentView
				.findViewById(R.id.help_tv_promat_content);

		setOnClickListener(this);

	}

	public void onClick(View v) {
	}

}
