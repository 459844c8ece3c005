/*
 * Routes clicks on the track edit page by view id to static helpers or instance methods of
 * TrackEditActivity. Export and browse first call confirmSave when there are unsaved changes,
 * passing the action to run afterwards.
 */
package com.garverix.baidu;

import android.view.View;

/**
 * Click handler of the track edit page: type row, read-only lock and toolbar buttons.
 */
final class ToolbarClickListener implements View.OnClickListener {
	private TrackEditActivity activity;

	ToolbarClickListener(TrackEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_trackinfo_type:
			// The type dialog is skipped while the page is read-only.
			if (!activity.readOnly)
				TrackEditActivity.showTypeDialog(activity);
			break;
		case R.id.iv_trackinfo_readonly:
			activity.toggleReadOnly();
			break;
		case R.id.rl_toolbar_save:
			// A new track is saved directly; an existing one records TOOLBAR_SAVE as the pending
			// action before saveTrack runs.
			if (activity.newTrack) {
				TrackEditActivity.saveNewTrack(activity);
			} else {
				activity.pendingAction = TrackEditAction.TOOLBAR_SAVE;
				TrackEditActivity.saveTrack(activity);
			}
			break;
		case R.id.rl_toolbar_off:
			// This button always saves as a new track, whatever newTrack holds.
			TrackEditActivity.saveNewTrack(activity);
			break;
		case R.id.rl_toolbar_discard:
			TrackEditActivity.showDiscardDialog(activity);
			break;
		case R.id.rl_toolbar_delete:
			TrackEditActivity.showDeleteDialog(activity);
			break;
		case R.id.rl_toolbar_back:
			// The page is closed only when handleBack returns true.
			if (activity.handleBack())
				MainActivity.getInstance().closeCurrentActivity();
			break;
		case R.id.rl_tracklist_toolbar_export:
			if (activity.hasUnsavedChanges())
				TrackEditActivity.confirmSave(activity, TrackEditAction.EXPORT_TRACK);
			else
				activity.exportTrack();
			break;
		case R.id.rl_tracklist_toolbar_browse:
			if (activity.hasUnsavedChanges())
				TrackEditActivity.confirmSave(activity, TrackEditAction.BROWSE_TRACK);
			else
				activity.openTrackInfo();
			break;
		}
	}
}
