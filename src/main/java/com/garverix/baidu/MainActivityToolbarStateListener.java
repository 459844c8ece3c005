/*
 * Reacts to the main activity's toolbar opening and closing. Only closing does any work: it clears
 * a pending toolbar prompt, then redraws the track layer when the map, compass or journey tab is
 * showing.
 */
package com.garverix.baidu;

import android.content.SharedPreferences;

import com.garverix.baidu.view.ToolbarListener;

/**
 * MainActivity类的菜单栏状态变化事件监听器
 */
final class MainActivityToolbarStateListener implements ToolbarListener {

    private MainActivity activity;
    
    MainActivityToolbarStateListener(final MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onToolbarOpened() {
        return;
    }
    
    @Override
    public final void onToolbarClosed() {
        // 若提示仍在显示，隐藏提示并复位标记变量
        if (activity.prefs.getBoolean("ShowToolbarPrompt", false)) {
            activity.popupToolbar.resetPrompt();
            // The flag is set to false in the activity's preferences, so later closes skip this
            // block; commit writes it synchronously.
            SharedPreferences.Editor prefsEditor = activity.prefs.edit();
            prefsEditor.putBoolean("ShowToolbarPrompt", false);
            prefsEditor.commit();
        }
        
        // 在地图、指南针和旅程界面中重新显示轨迹图层
        switch (activity.getCurrentMode()) {
        case MAP:
        case COMPASS:
        case JOURNEY:
            // The layer is redrawn at the last location held by the app-wide location helper.
            activity.showTrackLayer(App.getInstance().getLocationHelper().getLocation());
            break;
        default:
            break;
        }
    }

}
