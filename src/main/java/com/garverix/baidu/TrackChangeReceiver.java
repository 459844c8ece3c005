/*
 * Broadcast receiver that keeps TrackListActivity's track list in step with TRACK_CHANGED intents,
 * which carry a TrackInfo extra "Track" and an int CHANGE_TYPE. Type 0 reloads the whole list,
 * type 1 replaces the track with the same start time, and type 2 removes it. Other types change no
 * data. Whenever the intent has a track and the list exists, the adapter is then told to redraw.
 */
package com.garverix.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garverix.baidu.data.TrackInfo;

import java.util.Iterator;

final class TrackChangeReceiver extends BroadcastReceiver {
	private TrackListActivity activity = null;

	TrackChangeReceiver(TrackListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		TrackListActivity.logDebug("pictureChanged:" + intent.getAction());
		if (intent.getAction().equals(
				"garverix.baidu.intent.action.TRACK_CHANGED")) {
			TrackListActivity.logDebug("TrackInfo.TRACK_CHANGED");
			TrackInfo info = (TrackInfo) intent.getParcelableExtra("Track");
			int changeType = intent.getIntExtra("CHANGE_TYPE", -1);
			if ((info != null) && (this.activity.trackList != null)) {
				switch (changeType) {
				default:
					break;
				case 0:
					// The selection is cleared to -1 before the reload.
					this.activity.adapter.setSelectedIndex(-1);
					this.activity.reloadTracks();
					// The empty view and the list swap visibility according to the size after the
					// reload.
					if (this.activity.trackList.size() == 0) {
						this.activity.emptyView.setVisibility(View.VISIBLE);
						this.activity.listView.setVisibility(View.GONE);
					} else {
						this.activity.emptyView.setVisibility(View.GONE);
						this.activity.listView.setVisibility(View.VISIBLE);
					}
					break;
				case 1:
					// Tracks are matched by start time, and only the first match is replaced.
					for (int k = 0;; k++) {
						if (k >= this.activity.trackList.size()) {
							break;
						}
						TrackInfo track = (TrackInfo) this.activity.trackList.get(k);
						if (track.getStartTime()
								.equals(info.getStartTime())) {
							this.activity.trackList.set(k, info);
							break;
						}
					}
					break;
				case 2:
					Iterator iterator = this.activity.trackList.iterator();
					do {
						if (!iterator.hasNext()) {
							break;
						}
						TrackInfo track = (TrackInfo) iterator.next();
						if (track.getStartTime()
								.equals(info.getStartTime())) {
							// Removing through the list and then breaking at once means the
							// iterator is never used after the change, which would otherwise throw
							// ConcurrentModificationException.
							this.activity.trackList.remove(track);
							break;
						}
					} while (true);
					// A selection now past the end moves to the last track; for example, with 3
					// tracks left and index 3 selected it becomes 2, and an empty list gives -1.
					if (this.activity.trackList.size() <= this.activity.adapter.getSelectedIndex()) {
						this.activity.adapter.setSelectedIndex(this.activity.trackList.size() - 1);
					}
					if (this.activity.trackList.size() == 0) {
						this.activity.emptyView.setVisibility(View.VISIBLE);
						this.activity.listView.setVisibility(View.GONE);
					}
					break;
				}
				if (this.activity.adapter != null) {
					this.activity.adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
