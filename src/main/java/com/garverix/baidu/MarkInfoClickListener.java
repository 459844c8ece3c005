/*
 * Maps each button on the mark info screen to an action on the activity. The switchers and Back
 * first check hasUnsavedChanges; when it holds, they pass the matching MarkInfoAction to
 * requestAction instead of acting directly.
 */
package com.garverix.baidu;

import android.view.View;

/**
 * Click listener of the mark info screen: read-only lock, address query, prev/next switchers and
 * the toolbar buttons. With an unsaved remark, switching and leaving go through the save dialog.
 */
final class MarkInfoClickListener implements View.OnClickListener {
	private MarkInfoActivity activity;

	MarkInfoClickListener(MarkInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_markinfo_readonly:
			activity.toggleReadOnly();
			break;
		case R.id.iv_markinfo_queryaddr:
			MarkInfoActivity.queryAddress(activity);
			break;
		case R.id.bt_markinfo_switcher_left:
			if (activity.hasUnsavedChanges()) {
				MarkInfoActivity.requestAction(activity, MarkInfoAction.PREV_MARK);
			} else if (MarkInfoActivity.markCallback != null) {
				MarkInfoActivity.markCallback.onPrevious();
			}
			break;
		case R.id.bt_markinfo_switcher_right:
			if (activity.hasUnsavedChanges()) {
				MarkInfoActivity.requestAction(activity, MarkInfoAction.NEXT_MARK);
			} else if (MarkInfoActivity.markCallback != null) {
				MarkInfoActivity.markCallback.onNext();
			}
			break;
		case R.id.rl_toolbar_delete:
			MarkInfoActivity.showDeleteDialog(activity);
			break;
		case R.id.rl_toolbar_returnmap:
			activity.returnToMap();
			break;
		case R.id.rl_toolbar_save:
			// The pending action is set before saveRemark is called; Save itself never checks for
			// unsaved changes.
			activity.pendingAction = MarkInfoAction.TOOLBAR_SAVE;
			MarkInfoActivity.saveRemark(activity);
			break;
		case R.id.rl_toolbar_back:
			if (activity.hasUnsavedChanges()) {
				MarkInfoActivity.requestAction(activity, MarkInfoAction.CLOSE_ACTIVITY);
			} else {
				// With nothing unsaved, Back closes at once without a dialog.
				activity.close();
			}
			break;
		}
	}
}
