/*
 * Routes toolbar clicks in the extended picture viewer to the main activity, the map, or the
 * viewer's own handler. After back, return-to-map, slide, delete, note and unknown IDs, the
 * toolbar is set expanded. Photo-mark, share, rotate and mode clicks leave it as it is.
 */
package com.garverix.baidu;

import android.view.View;

final class PictureToolbarClickListener implements View.OnClickListener {
	
	private PictureViewExtendActivity activity;

	PictureToolbarClickListener(PictureViewExtendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean show = true;
		switch (v.getId()) {
			case R.id.rl_toolbar_photomark:
				MainActivity.getInstance().takePhoto();
				show = false;
				break;
			case R.id.rl_toolbar_share:
				activity.handleToolbarClick(v);
				show = false;
				break;
			case R.id.rl_toolbar_returnmap:
				// Before finishing, the map is focused on the current photo's mark when a model
				// exists.
				if (activity.mModel != null) {
					TrackMapActivity.getInstance().focusPhoto(
							activity.mModel.getPhoto(activity.mCurrentPosition).getMarkId());
				}
				activity.finish();
				break;
			case R.id.rl_toolbar_leftrotate:
			case R.id.rl_toolbar_rightrotate:
			case R.id.rl_toolbar_mode:
				show = false;
				activity.handleToolbarClick(v);
				break;
			case R.id.rl_toolbar_back:
				activity.finish();
				break;
			case R.id.rl_toolbar_slide:
			case R.id.rl_toolbar_delete:
			case R.id.rl_toolbar_note:
				activity.handleToolbarClick(v);
				break;
			default:
				break;
		}
		if (show)
			activity.toolbar.setExpanded(true);
	}
}
