package com.garverix.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garverix.baidu.data.WayMark;

import java.util.ArrayList;

/**
 * Keeps the way mark list of the activity in step with mark broadcasts: type 0 adds, 1 replaces
 * and 2 removes, matching on id.
 */
final class WayMarkReceiver extends BroadcastReceiver {

    private WayMarkListActivity activity;

    WayMarkReceiver(WayMarkListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        WayMarkListActivity.log("WayMarkListReceiver:" + intent.getAction());
        // The action is not null-checked, so an intent with no action throws here.
        if (intent.getAction().equals(
                "garverix.baidu.intent.action.WAY_MARK_CHANGED")) {
            WayMarkListActivity.log("WayMark.WAY_MARK_CHANGED");
            WayMark mark = intent.getParcelableExtra("Mark");
            if (mark == null || activity.markList == null) {
                return;
            }
            switch (intent.getIntExtra("CHANGE_TYPE", -1)) {
            case 0:
                TrackController controller = App.getInstance()
                        .getTrackRecorder();
                // New marks are shown only while a live track is recording, not while a saved
                // track is browsed.
                if (controller.isRecording()
                        && controller.getMode() != MapMode.MODE_BROWSE) {
                    activity.markList.add(mark);
                    if (activity.emptyView.isShown()) {
                        activity.emptyView.setVisibility(View.GONE);
                        activity.listView.setVisibility(View.VISIBLE);
                    }
                    if (activity.adapter.getSelectedIndex() == -1) {
                        activity.adapter.setSelectedIndex(0);
                    }
                }
                break;

            case 1:
                for (int i = 0; i < activity.markList.size(); i++) {
                    if (((WayMark) activity.markList.get(i)).getId() == mark.getId()) {
                        activity.markList.set(i, mark);
                        break;
                    }
                }
                break;

            case 2: {
                // Breaking right after remove keeps the for-each loop from a concurrent
                // modification error.
                for (WayMark item : (ArrayList<WayMark>) activity.markList) {
                    if (item.getId() == mark.getId()) {
                        activity.markList.remove(item);
                        break;
                    }
                }
                // Moves the selection back inside the shortened list; it becomes -1 when the list
                // is empty.
                if (activity.markList.size() <= activity.adapter
                        .getSelectedIndex()) {
                    activity.adapter.setSelectedIndex(activity.markList.size()
                            - 1);
                }
                if (activity.markList.size() == 0) {
                    activity.emptyView.setVisibility(View.VISIBLE);
                    activity.listView.setVisibility(View.GONE);
                    break;
                } else if (MarkInfoActivity.getInstance() != null) {
                    int index = activity.adapter.getSelectedIndex();
                    if (index < 0 || index >= activity.markList.size()) {
                        // This return skips notifyDataSetChanged for an out-of-range selection.
                        return;
                    }
                    MarkInfoActivity.getInstance().showMark(
                            (WayMark) activity.markList.get(index), index != 0,
                            ++index < activity.markList.size());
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
