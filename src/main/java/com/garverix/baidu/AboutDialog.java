/*
 * Shows the about screen, whose title is the app name followed by " V" and the version name, with
 * one button wired to a shared click listener.
 */
package com.garverix.baidu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garverix.baidu.view.BaseDialog;

// 应用关于对话框
public final class AboutDialog extends BaseDialog {
	private View.OnClickListener closeListener = new AboutDialogClickListener(this);

	public AboutDialog(Context context) {
		super(null, context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);

		TextView textView = (TextView) findViewById(R.id.tv_about_title);
		// For example, a version name of 2.1 gives a title ending in " V2.1".
		textView.setText(getContext().getResources().getString(R.string.app_name) + " V"
				+ App.getInstance().getVersionName());

		Button okButton = (Button) findViewById(R.id.bt_about_ok);
		okButton.setOnClickListener(closeListener);
	}
}
