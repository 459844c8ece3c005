/*
 * Switches the main screen among the compass, map and journey tabs when a bottom tab is selected.
 * A tap on the tab that is already current is ignored, and unknown view ids do nothing.
 */
package com.garverix.baidu;

import android.view.View;

import com.views.TabSelectListener;

/**
 * 主界面最底端的三个按钮的点击事件监听器
 */
final class ViewSwitcherClickListener implements TabSelectListener {
    
    private MainActivity activity;
    
    ViewSwitcherClickListener(final MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onTabSelected(View v) {
        switch (v.getId()) {
        case R.id.bt_switcher_compass:
            // Calling updateView only on a real change avoids rebuilding the current tab when it
            // is tapped again.
            if (activity.getCurrentMode() == MainTab.COMPASS) {
                break;
            }
            activity.updateView(MainTab.COMPASS);
            break;
        case R.id.bt_switcher_map:
            if (activity.getCurrentMode() == MainTab.MAP) {
                break;
            }
            activity.updateView(MainTab.MAP);
            break;
        case R.id.bt_switcher_journey:
            if (activity.getCurrentMode() == MainTab.JOURNEY) {
                break;
            }
            activity.updateView(MainTab.JOURNEY);
            break;
        default:
            break;
        }
        
        return;
    }

}
