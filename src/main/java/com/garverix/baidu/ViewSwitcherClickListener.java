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
    
    /**
     * Reselecting the current tab does nothing; updateView runs only when the page actually
     * changes.
     */
    @Override
    public final void onTabSelected(View v) {
        switch (v.getId()) {
        case R.id.bt_switcher_compass:
            if (activity.getCurrentMode() == PageType.COMPASS) {
                break;
            }
            activity.updateView(PageType.COMPASS);
            break;
        case R.id.bt_switcher_map:
            if (activity.getCurrentMode() == PageType.MAP) {
                break;
            }
            activity.updateView(PageType.MAP);
            break;
        case R.id.bt_switcher_journey:
            if (activity.getCurrentMode() == PageType.JOURNEY) {
                break;
            }
            activity.updateView(PageType.JOURNEY);
            break;
        // Views other than the three switcher buttons are ignored.
        default:
            break;
        }
        
        return;
    }

}
