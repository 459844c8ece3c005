/*
 * Handles the two title bar buttons of the main activity. The left button either closes the
 * current screen in MARKS mode or opens a track popup whose items reflect the recorder's state.
 * The right button either inserts a mark on the map in MAP mode or opens a mark popup. Both popups
 * are stored in activity.markPopup and use activity.markClickListener for their items. A second
 * tap replaces the previous popup instead of stacking another one.
 */
package com.garverix.baidu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garverix.baidu.view.QuickActionPopup;

/**
 * 顶部标题栏的按钮点击事件监听器
 */
final class TitleBarClickListener implements View.OnClickListener {
    
    private MainActivity activity;
    
    TitleBarClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    
    @Override
    public final void onClick(View v) {
        
        switch (v.getId()) {
        // 左上角按钮：MARKS模式下关闭当前界面，否则弹出轨迹菜单
        case R.id.bt_titlebar_left:
        {
            // In MARKS mode the left button acts as back. It closes the screen and no popup is
            // built.
            if (activity.getCurrentMode() == MainTab.MARKS) {                        
                activity.closeCurrentActivity();
                break;
            }
            else {
                // Any popup already showing is dismissed and cleared first, so only one
                // quick-action popup is open at a time.
                if (activity.markPopup != null) {
                    activity.markPopup.dismiss();
                    activity.markPopup = null;
                }
                
                // 显示轨迹菜单
                activity.markPopup = new QuickActionPopup(v);
                activity.markPopup.setContentLayout(R.layout.track_toolbar);
                activity.markPopup.setChildrenClickListener(activity.markClickListener);
                
                View exitBrowseView = activity.markPopup.findContentView(R.id.rl_toolbar_exitbrowse);
                View trackDetailView = activity.markPopup.findContentView(R.id.rl_toolbar_trackdetail);
                
                ImageView onIcon = (ImageView) activity.markPopup.findContentView(R.id.iv_toolbar_on);
                TextView onText = (TextView) activity.markPopup.findContentView(R.id.tv_toolbar_on_text);
                View offView = activity.markPopup.findContentView(R.id.rl_toolbar_off);
                
                // While recording, the on/off item becomes resume when paused or pause when
                // running, and both the stop and track detail items are shown. When not recording
                // it shows the start label and hides the stop item.
                if (activity.trackRecorder.isRecording()) {

                    if (activity.trackRecorder.isPaused()) {
                        onIcon.setBackgroundResource(R.drawable.bubbling_onoff_on);
                        onText.setText(R.string.main_toolbar_resume);
                    }
                    else {
                        onIcon.setBackgroundResource(R.drawable.bubbling_pause);
                        onText.setText(R.string.main_toolbar_pause);
                    }

                    offView.setVisibility(View.VISIBLE);
                    trackDetailView.setVisibility(View.VISIBLE);
                }
                else {
                    onIcon.setBackgroundResource(R.drawable.bubbling_onoff_on);
                    onText.setText(R.string.main_toolbar_on);
                    offView.setVisibility(View.GONE);
                    
                    // When not recording and the toolbar is expanded, the track layer is redrawn
                    // at the last known location.
                    if (activity.popupToolbar.isExpanded()) {
                        App app = App.getInstance();
                        activity.showTrackLayer(app.getLocationHelper().getLocation());
                    }
                }
                
                // The exit-browse item appears only in browse mode. Outside browse mode, the track
                // detail item is also hidden unless a recording is in progress. So detail is shown
                // when recording or browsing.
                if (activity.trackRecorder.getMode() == TrackMode.MODE_BROWSE) {
                    exitBrowseView.setVisibility(View.VISIBLE);
                }
                else {
                    exitBrowseView.setVisibility(View.GONE);

                    if (!activity.trackRecorder.isRecording()) {
                        trackDetailView.setVisibility(View.GONE);
                    }
                }

                activity.markPopup.show();

                // Records through the app that the track info button has been used. This happens
                // after the popup is shown.
                activity.app.initBooleanFlag("TrackInfoButton_Click_Prompt");
                
                break;
            }
        }
        // 右上角按钮：MAP模式下开启标点模式，否则弹出标点菜单
        case R.id.bt_titlebar_right:
        {
            // In MAP mode no popup opens; the map shows the mark popup at the current location.
            if (activity.getCurrentMode() == MainTab.MAP) {
                // Nothing happens when no TrackMapActivity instance exists. Either way the case
                // ends without opening a popup.
                if (TrackMapActivity.getInstance() != null) {
                    TrackMapActivity.getInstance().insertMark();
                }
                break;
            }
            
            if (activity.markPopup != null) {
                activity.markPopup.dismiss();
                activity.markPopup = null;
            }
            
            activity.markPopup = new QuickActionPopup(v);
            activity.markPopup.setContentLayout(R.layout.mark_toolbar);
            
            // When a map instance exists, the mark on/off item is set from whether the map's track
            // state is synced.
            if (TrackMapActivity.getInstance() != null) {
                activity.updateMarkOnOff(
                        TrackMapActivity.getInstance().getTrackState().isSynced());
            }
            
            activity.markPopup.setChildrenClickListener(activity.markClickListener);
            
            // In MARKS mode the mark list item is hidden, since that list is already the current
            // screen.
            if (activity.getCurrentMode() == MainTab.MARKS) {
                activity.markPopup.findContentView(R.id.rl_toolbar_marklist).setVisibility(View.GONE);
            }
            
            activity.markPopup.show();
            break;
        }
        
        default:
            break;
        }
        
        return;
    }
    
}
