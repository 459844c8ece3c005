/*
 * Receives the app's tracking broadcasts and forwards each one to whichever of TrackMapActivity,
 * TrackCompassActivity and MainActivity currently has a live static instance. The action string
 * picks the branch: GPS fix changes, satellite counts, photo, way and extended mark changes, track
 * changes and picture rotations. Each branch skips any screen whose instance is null. The receiver
 * keeps the last action, satellite count and speed in fields between calls.
 */
package com.garverix.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garverix.baidu.data.MarkExtend;
import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.TrackInfo;
import com.garverix.baidu.data.WayMark;
import com.garverix.baidu.utils.GpsStatus;
import com.garverix.baidu.utils.LogTag;

public class TrackBroadcastReceiver extends BroadcastReceiver
{
  private String action = null;
  private int satelliteCount = 0;
  private double lastReading = 0.0D;
  private float speed = 0.0F;
  private float lastSpeedReading = 0.0F;
  
  private static void logMessage(String msg)
  {
    App.getInstance().getLogger().log(LogTag.MainActivity, msg);
  }
  
  public void onReceive(Context context, Intent intent)
  {

    // LOCATION_CHANGED matches no branch and is dropped without a log line, while any other
    // unlisted action ends at the final info log.
    this.action = intent.getAction();
    logMessage("action=" + this.action);
    if (this.action.equals("garverix.baidu.intent.action.GPS_STATUS_CHANGED"))
    {
        // 读取 GPS 状态

      GpsStatus status = (GpsStatus)intent.getSerializableExtra("GPS_STATUS");
      // 输出 改变GPS 状态
      logMessage(status.equals(GpsStatus.FIXED) + "==========");
      if (TrackMapActivity.getInstance() != null) {
        TrackMapActivity.getInstance().refreshInfo(status.equals(GpsStatus.FIXED));
      }
        // Any status other than FIXED zeroes the stored speed and makes the compass recompute
        // field 1, which shows "--" without a fix. It also resets the map's info values with -1
        // and nulls.
        if (!status.equals(GpsStatus.FIXED))
        {
            this.speed = 0.0F;
            if (TrackCompassActivity.getInstance() != null) {
                TrackCompassActivity.getInstance().updateInfoField(1);
              }
              if (TrackMapActivity.getInstance() != null) {
                TrackMapActivity.getInstance().updateInfoValue(-1, null, null);
              }
          }
      } else if (!this.action.equals("garverix.baidu.intent.action.LOCATION_CHANGED"))
      if (this.action.equals("garverix.baidu.intent.action.SATELLITE_CHANGED"))
      {
    	// 获得 卫星数量
        this.satelliteCount = intent.getIntExtra("SATELLITE_USED", 0);
        // 输出 卫星数量
        logMessage("statellitCount=" + this.satelliteCount);
        // The count comes from SATELLITE_USED and defaults to 0 when absent. For field 3, the
        // compass then rereads the count from its own GpsMonitor rather than from this extra.
        if ((this.satelliteCount >= 0) && (TrackCompassActivity.getInstance() != null)) {
          TrackCompassActivity.getInstance().updateInfoField(3);
        }
        } else if (this.action.equals("garverix.baidu.intent.action.PHOTO_MARK_CHANGED"))
      {
        // CHANGE_TYPE defaults to -1, which matches no case, so a missing extra changes nothing.
        // Type 0 adds a mark, type 2 removes it, and type 1 (update) touches the map only while
        // marks are visible.
        int changeType = intent.getIntExtra("CHANGE_TYPE", -1);
        PhotoMark photoMark = (PhotoMark)intent.getParcelableExtra("Mark");
        if ((photoMark != null) && (TrackMapActivity.getInstance() != null)) {
          logMessage("markType:" + photoMark.getMarkType() + " chgType=" + changeType);
          switch (changeType)
          {
          case 1: 
            if (TrackMapActivity.getInstance().getTrackState().isSynced()) {
              TrackMapActivity.getInstance().updatePhotoMark(photoMark);
            }
            break;
          case 0: 
            TrackMapActivity.getInstance().addPhotoMark(photoMark);
            // After an add, the map scrolls to the new mark, but only while the main
            // activity is in map mode.
            if ((MainActivity.getInstance() != null) && (MainActivity.getInstance().getCurrentMode() == MainTab.MAP)) {
              TrackMapActivity.getInstance().focusMark(photoMark);
            }
            break;
          case 2: 
            TrackMapActivity.getInstance().onPhotoRemoved(photoMark);
          }
        }
      }
      else if (this.action.equals("garverix.baidu.intent.action.WAY_MARK_CHANGED"))
      {
        // Way marks use the same change codes as photo marks: 0 adds the mark and focuses it in
        // map mode, 1 updates it only while the track state is synced, and 2 removes it.
        int changeType = intent.getIntExtra("CHANGE_TYPE", -1);
        WayMark wayMark = (WayMark)intent.getParcelableExtra("Mark");
        if ((wayMark != null) && (TrackMapActivity.getInstance() != null)) {
          logMessage("markType:" + wayMark.getMarkType() + " chgType=" + changeType);
          switch (changeType)
          {
          case 1: 
            if (TrackMapActivity.getInstance().getTrackState().isSynced()) {
              TrackMapActivity.getInstance().updateWayMark(wayMark);
            }
            break;
          case 0: 
            TrackMapActivity.getInstance().addWayMark(wayMark);
            if ((MainActivity.getInstance() != null) && (MainActivity.getInstance().getCurrentMode() == MainTab.MAP)) {
              TrackMapActivity.getInstance().focusMark(wayMark);
            }
            break;
          case 2: 
            TrackMapActivity.getInstance().onWayMarkRemoved(wayMark);
          }
        }
      }
          else if (this.action.equals("garverix.baidu.intent.action.MARK_EXTEND_CHANGED"))
      {

    	  int changeType = intent.getIntExtra("CHANGE_TYPE", -1);
        MarkExtend markExtend = (MarkExtend)intent.getParcelableExtra("Mark");
        if ((markExtend != null) && (TrackMapActivity.getInstance() != null)) {
          // Only code 1 acts here, passing the extension to the map. Code 2 is matched and
          // ignored, and any other code does nothing.
          switch (changeType)
          {
          case 2: 
            break;
          case 1: 
            TrackMapActivity.getInstance().onExtendUpdated(markExtend);
          }
        }
      }
 else if (this.action.equals("garverix.baidu.intent.action.TRACK_CHANGED"))
      {
        logMessage("TrackInfo.TRACK_CHANGED");
        TrackInfo track = (TrackInfo)intent.getParcelableExtra("Track");
        
        // The track extra is used only under code 2, and the map info is reset only when the
        // track's start time equals the recorder's current track time.
        int changeType = intent.getIntExtra("CHANGE_TYPE", -1);
        switch (changeType)
        {
        case 2: 
            if ((track.getStartTime().equals(App.getInstance().getTrackRecorder().getCurTrackTime())) && (TrackMapActivity.getInstance() != null)) {
              TrackMapActivity.getInstance().updateInfoValue(-1, null, null);
            }
          break;
        }
      }
      else if (intent.getAction().equals("garverix.baidu.intent.action.PICTURE_ROTATED"))
      {
        // A missing Index extra gives -1, which is still passed to the map's photo loader.
        int index = intent.getIntExtra("Index", -1);
        if (TrackMapActivity.getInstance() != null) {
          TrackMapActivity.getInstance().loadPhotoBitmap(index);
        }
      }
      else
      {
        App.getInstance().getLogger().logInfo(LogTag.MainActivity, "broad cast reveiver null and void.");
      }
  }
}
