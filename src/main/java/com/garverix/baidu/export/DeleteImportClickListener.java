/*
 * Runs when the delete dialog's confirm button is pressed. It deletes the file selected in the
 * activity's adapter, reloads the file list, and shows either the list or the empty-list view. The
 * dialog is dismissed only when the list was non-empty before the deletion.
 */
package com.garverix.baidu.export;

import android.view.View;
import android.widget.Toast;

import com.garverix.baidu.App;
import com.garverix.baidu.R;
import com.garverix.baidu.view.GeneralDialog;

final class DeleteImportClickListener implements View.OnClickListener
{
	private TrackImportActivity activity;
	private final GeneralDialog dialog;

	DeleteImportClickListener(TrackImportActivity activity, GeneralDialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		// The dialog stays open when storage cannot be written, so the user can cancel.
		if (!App.isExternalWritable())
		{// 外部存储不可写
			Toast.makeText(activity, R.string.pub_storer_invalid,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (activity.trackFiles != null && activity.trackFiles.length != 0)
		{
			activity.trackFiles[activity.adapter.getSelectedIndex()].delete();
			// The selection is cleared before the reload, so the old index does not carry over to
			// the rebuilt list.
			activity.adapter.setSelectedIndex(-1);
			activity.loadTrackFiles();
			activity.adapter.notifyDataSetChanged();
			// Checked again after the reload, because deleting the last file leaves the list
			// empty.
			if (activity.trackFiles!=null&&activity.trackFiles.length!=0)
			{
				activity.noFileView.setVisibility(View.GONE);
				activity.trackListView.setVisibility(View.VISIBLE);
			} else
			{
				activity.noFileView.setVisibility(View.VISIBLE);
				activity.trackListView.setVisibility(View.GONE);
			}
			dialog.dismiss();
		}
	}
}
