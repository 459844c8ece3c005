/*
 * Keeps WayMarkListActivity's list, selection and empty view in step with way-mark change
 * broadcasts. Each broadcast carries the changed mark and a change type: 0 appends it while a live
 * track is recording, 1 replaces the entry with the same mark id, and 2 removes it and adjusts the
 * selected index. After the switch, the adapter is told to redraw. On removal, an open
 * MarkInfoActivity is rebound to the newly selected mark when one exists.
 */
package com.garverix.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garverix.baidu.data.WayMark;

import java.util.ArrayList;

final class WayMarkReceiver extends BroadcastReceiver {

    private WayMarkListActivity activity;

    WayMarkReceiver(WayMarkListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent is ignored; broadcasts with other actions change nothing.
        if (intent == null) {
            return;
        }
        WayMarkListActivity.log("WayMarkListReceiver:" + intent.getAction());
        if (intent.getAction().equals(
                "garverix.baidu.intent.action.WAY_MARK_CHANGED")) {
            WayMarkListActivity.log("WayMark.WAY_MARK_CHANGED");
            WayMark mark = intent.getParcelableExtra("Mark");
            // Nothing changes until the activity has loaded its list and the broadcast carries a
            // mark.
            if (mark == null || activity.wayMarkList == null) {
                return;
            }
            // A missing CHANGE_TYPE reads as -1 and takes the default branch, which still
            // refreshes the adapter.
            switch (intent.getIntExtra("CHANGE_TYPE", -1)) {
            case 0:
                TrackController controller = App.getInstance()
                        .getTrackRecorder();
                // Marks that arrive while browsing, or when no recording is open, are not
                // appended.
                if (controller.isRecording()
                        && controller.getMode() != TrackMode.MODE_BROWSE) {
                    activity.wayMarkList.add(mark);
                    if (activity.emptyView.isShown()) {
                        activity.emptyView.setVisibility(View.GONE);
                        activity.listView.setVisibility(View.VISIBLE);
                    }
                    // The first mark to arrive becomes selected when nothing was selected before.
                    if (activity.adapter.getSelectedIndex() == -1) {
                        activity.adapter.setSelectedIndex(0);
                    }
                }
                break;

            case 1:
                // Only the first entry with the same id is replaced; if none matches, the list
                // stays as it is.
                for (int i = 0; i < activity.wayMarkList.size(); i++) {
                    if (((WayMark) activity.wayMarkList.get(i)).getMarkId() == mark.getMarkId()) {
                        activity.wayMarkList.set(i, mark);
                        break;
                    }
                }
                break;

            case 2: {
                // Breaking right after remove keeps the for-each loop from a concurrent
                // modification error. A mark removed before the selection moves it back by one, so
                // the same mark stays selected.
                for (WayMark item : (ArrayList<WayMark>) activity.wayMarkList) {
                    if (item.getMarkId() == mark.getMarkId()) {
                        if (activity.wayMarkList.indexOf(item) < activity.adapter.getSelectedIndex()) {
                            activity.adapter.setSelectedIndex(activity.adapter.getSelectedIndex() - 1);
                        }
                        activity.wayMarkList.remove(item);
                        break;
                    }
                }
                // Clamps the selection after removal: a list of 3 with index 3 gives index 2, and
                // an empty list gives -1.
                if (activity.wayMarkList.size() <= activity.adapter
                        .getSelectedIndex()) {
                    activity.adapter.setSelectedIndex(activity.wayMarkList.size()
                            - 1);
                }
                // An empty list swaps the list view for the empty view.
                if (activity.wayMarkList.size() == 0) {
                    activity.emptyView.setVisibility(View.VISIBLE);
                    activity.listView.setVisibility(View.GONE);
                    break;
                } else if (MarkInfoActivity.getInstance() != null) {
                    int index = activity.adapter.getSelectedIndex();
                    if (index < 0 || index >= activity.wayMarkList.size()) {
                        // No mark to show; the list is still refreshed below.
                        break;
                    }
                    // The second and third arguments say whether a previous and a next mark exist:
                    // index 0 in a list of 3 gives false and true.
                    MarkInfoActivity.getInstance().bindWayMark(
                            (WayMark) activity.wayMarkList.get(index), index != 0,
                            ++index < activity.wayMarkList.size());
                    break;
                }
                break;
            }
            default:
                break;
            }
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
