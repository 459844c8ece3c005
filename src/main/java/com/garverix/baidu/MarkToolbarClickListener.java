/*
 * Handles toolbar clicks on the mark screen. Settings opens SettingActivity, the photo button
 * starts a capture through MainActivity, and the remaining buttons are passed to whichever picture
 * page is current. Most clicks then collapse the toolbar.
 */
package com.garverix.baidu;

import android.content.Intent;
import android.view.View;

final class MarkToolbarClickListener implements View.OnClickListener {

	private MarkActivity activity;

	MarkToolbarClickListener(MarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Photo capture and the buttons that act on the current picture or switch its mode clear
		// this flag, so the toolbar stays expanded. Settings, save, slide, note and return-to-map
		// collapse it.
		boolean collapse = true;
		switch (view.getId()) {
		case R.id.rl_toolbar_setting: {
			Intent intent = new Intent();
			intent.setClass(activity, SettingActivity.class);
			activity.startActivity(intent);
		}
			break;
		case R.id.rl_toolbar_photomark:
			collapse = false;
			MainActivity.getInstance().takePhoto();
			break;
		case R.id.rl_toolbar_returnmap:
		case R.id.rl_toolbar_save:
		case R.id.rl_toolbar_slide:
		case R.id.rl_toolbar_note:
			forwardToCurrentTab(view);
			break;
		case R.id.rl_toolbar_delete:
		case R.id.rl_toolbar_share:
		case R.id.rl_toolbar_leftrotate:
		case R.id.rl_toolbar_rightrotate:
		case R.id.rl_toolbar_mode:
			collapse = false;
			forwardToCurrentTab(view);
			break;
		}
		if (collapse)
			activity.toolbar.setExpanded(false);
	}

	// 将工具栏点击交给当前显示的页面处理
	private void forwardToCurrentTab(View view) {
		switch (activity.getCurrentTab()) {
		case Picture:
			PictureViewActivity.getInstance().handleToolbarClick(view);
			break;
		case PictureGird:
			PictureListActivity.getInstance().onToolbarItemClick(view);
			break;
		default:
			break;
		}
	}
}
