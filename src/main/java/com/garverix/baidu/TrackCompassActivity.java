/*
 * Shows a live compass screen. An orientation-sensor listener turns a CompassView and labels the
 * heading, while seven text fields show accuracy, speed, altitude, satellites, heading, longitude
 * and latitude read from the app's GpsMonitor. Other code reaches the screen through the static
 * instance, for example to call updateInfoField when GPS state changes. onStart gets the sensor
 * manager and decodes the degree-ring bitmap, onResume registers the listener, and onStop
 * unregisters it, recycles the bitmap and drops the manager, so each start rebuilds both. A
 * CompassGestureHandler is attached to the degree-ring image.
 */
package com.garverix.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.garverix.baidu.data.TrackInfo;
import com.garverix.baidu.utils.GpsMonitor;
import com.garverix.baidu.utils.LogTag;

public class TrackCompassActivity extends Activity implements SensorEventListener { private static TrackCompassActivity instance = null;
  private Bitmap compassBitmap;
  private SensorManager sensorManager = null;
  private CompassGestureHandler touchListener = null;
  private TrackController trackManager = null;
  private GpsMonitor locationProvider = null;
  private String displayText = null;
  private TextView[] infoTextViews;
  /**
   * The order sets the field index used by updateInfoField and setInfoText: 0 accuracy, 1 speed, 2
   * altitude, 3 satellites, 4 heading, 5 longitude, 6 latitude.
   */
  private int[] textViewIds = { R.id.compass_tv_accuracy, R.id.compass_tv_speed, R.id.compass_tv_altitude, R.id.compass_tv_statellite, R.id.copass_tv_orientation, R.id.compass_tv_longitude, R.id.compass_tv_latitude };
  
  private static int imageCount = 2;
  ImageView[] imageViews = null;
  private int lastDegree;
  /**
   * Slot 0 names the CompassView, which onCreate looks up into compassView, so imageViews[0] stays
   * null and only imageViews[1], the degree ring, is used.
   */
  private int[] imageViewIds = { R.id.speed_compass, R.id.speed_compass_degree };
  private CompassView compassView = null;
  /**
   * rotation holds the ring's last animated angle, and lastAzimuth holds the last sensor heading
   * that was drawn.
   */
  float rotation = 0.0F;
  
  private float lastAzimuth = 0.0F;
  View touchedView = null;
  
  public TrackCompassActivity()
  {
    instance = this;
  }
  
  // Converts the offset (x, y) into an angle in degrees between 0 and 360
  static float getAngle(float x, float y)
  {
    double degrees = 0.0D;
    // 57.29577951 is 180/π, converting radians to degrees, and each quadrant adds 90. (1,1) gives
    // 45, (-1,-1) gives 225 and (-1,1) gives 315. Points exactly on an axis get 0, 90, 180 or
    // 270, like their neighbours. (0,0) matches no branch and returns 0.
    if ((x >= 0.0F) && (y > 0.0F)) {
      degrees = x == 0.0F ? 0.0D : Math.atan(x / y) * 57.29577951D;
    } else if ((x > 0.0F) && (y <= 0.0F)) {
      degrees = y == 0.0F ? 90.0D : Math.atan(-y / x) * 57.29577951D + 90.0D;
    } else if ((x <= 0.0F) && (y < 0.0F)) {
      degrees = x == 0.0F ? 180.0D : Math.atan(x / y) * 57.29577951D + 180.0D;
    } else if ((x < 0.0F) && (y >= 0.0F)) {
      degrees = y == 0.0F ? 270.0D : Math.atan(-y / x) * 57.29577951D + 270.0D;
    }
    return (float)degrees;
  }
  
  /**
   * Returns null when no compass screen exists, whether before construction or after onDestroy, so
   * callers check for null first.
   */
  public static TrackCompassActivity getInstance()
  {
    return instance;
  }
  
  // Rotates the degree ring image from the current rotation to the given one
  static void rotateDegreeImage(TrackCompassActivity activity, float degrees)
  {
    // A pivot at 0.5 of its own size turns the ring about its centre. fillAfter keeps the final angle
    // once the animation ends. The stored rotation makes the next animation start where this one
    // stopped.
    RotateAnimation animation = new RotateAnimation(activity.rotation, degrees, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    animation.setFillAfter(true);
    activity.imageViews[1].startAnimation(animation);
    activity.rotation = degrees;
  }
  
  private static void logMessage(String msg)
  {
    App.getInstance().getLogger().log(LogTag.SpeedActivity, msg);
  }
  
  /**
   * The index must be within 0 to 6, the length of infoTextViews.
   */
  private void setInfoText(String str, int index)
  {
    this.infoTextViews[index].setText(str);
  }
  
  /**
   * Location fields 0, 1, 2, 5 and 6 show "--" unless a location exists and the monitor reports a
   * fix. Field 3 shows "0" when there is no status or its count is negative, and field 4 shows the
   * north label until sensor readings replace it. An index with no case reuses whatever
   * displayText last held.
   */
  public final void updateInfoField(int index)
  {
    switch (index)
    {
    case 0: 
      if ((this.locationProvider.getLocation() == null) || (!this.locationProvider.isFixed())) {
        this.displayText = "--";
      } else {
        this.displayText = TrackInfo.formatDistance((double) this.locationProvider.getLocation().getAccuracy());
      }
      break;
    case 1: 
      if ((this.locationProvider.getLocation() == null) || (!this.locationProvider.isFixed())) {
        this.displayText = "--";
      } else {
        this.displayText = TrackInfo.formatSpeed(this.locationProvider.getLocation().getSpeed());
      }
      break;
    case 2: 
      if ((this.locationProvider.getLocation() == null) || (!this.locationProvider.isFixed())) {
        this.displayText = "--";
      } else {
        this.displayText = TrackInfo.formatMeters(this.locationProvider.getLocation().getAltitude());
      }
      break;
    case 5: 
      if ((this.locationProvider.getLocation() == null) || (!this.locationProvider.isFixed())) {
        this.displayText = "--";
      } else {
        this.displayText = TrackInfo.formatLongitude(this.locationProvider.getLocation().getLongitude());
      }
      break;
    case 6: 
      if ((this.locationProvider.getLocation() == null) || (!this.locationProvider.isFixed())) {
        this.displayText = "--";
      } else {
        this.displayText = TrackInfo.formatLatitude(this.locationProvider.getLocation().getLatitude());
      }
      break;
    case 3: 
      if ((this.locationProvider.getGpsStatus() == null) || (this.locationProvider.getGpsStatus().getSatelliteCount() < 0))
      {
        this.displayText = "0";
      }
      else
      {
        setInfoText(String.valueOf(this.locationProvider.getGpsStatus().getSatelliteCount()), 3);
        this.displayText = String.valueOf(this.locationProvider.getGpsStatus().getSatelliteCount());
      }
      break;
    case 4: 
      this.displayText = getResources().getString(R.string.speed_north);
    }
    setInfoText(this.displayText, index);
  }
  
  /**
   * Blanks only the five location fields, leaving the satellite count and heading as they are.
   */
  public final void resetInfoFields()
  {
    setInfoText("--", 2);
    setInfoText("--", 6);
    setInfoText("--", 5);
    setInfoText("--", 1);
    setInfoText("--", 0);
  }
  
  /**
   * Recomputes all seven fields in textViewIds order.
   */
  public final void refreshAllInfo()
  {
    for (int i = 0; i < this.textViewIds.length; i++) {
      updateInfoField(i);
    }
  }
  
  public void onAccuracyChanged(Sensor sensor, int accuracy) {}
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    logMessage("create SpeedActivity success");
    setContentView(R.layout.track_compass);
    this.trackManager = App.getInstance().getTrackRecorder();
    this.locationProvider = App.getInstance().getLocationHelper();
    
    // Each field is filled as soon as its view is found, so the screen opens with current values
    // or placeholders.
    this.infoTextViews = new TextView[this.textViewIds.length];
    for (int i = 0; i < this.infoTextViews.length; i++)
    {
      this.infoTextViews[i] = ((TextView)findViewById(this.textViewIds[i]));
      updateInfoField(i);
    }
    if (this.touchListener == null) {
      this.touchListener = new CompassGestureHandler(this);
    }
    if (this.imageViews == null) {
      this.imageViews = new ImageView[imageCount];
    }
    for (int i = 1; i < imageCount; i++) {
      this.imageViews[i] = ((ImageView)findViewById(this.imageViewIds[i]));
    }
    this.compassView = ((CompassView)findViewById(this.imageViewIds[0]));
    
    this.imageViews[1].setOnTouchListener(this.touchListener);
    this.imageViews[1].setLongClickable(true);
  }
  
  /**
   * Drops the view and sensor references and clears the static instance, so callers that check
   * getInstance stop reaching this screen.
   */
  public void onDestroy()
  {
    App.getInstance().getLogger().logInfo(LogTag.SpeedActivity, "speedActivity destroy");
    for (int i = 0; i < imageCount; i++) {
      this.imageViews[i] = null;
    }
    this.touchListener = null;
    this.imageViews = null;
    this.sensorManager = null;
    instance = null;
    super.onDestroy();
  }
  
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
  }
  
  public void onPause()
  {
    logMessage("speedActivity pause");
    super.onPause();
  }
  
  protected void onResume()
  {
    super.onResume();
    logMessage("speedActivity resume");
    logMessage("BroadcastReceiver register");
    // sensorManager comes from onStart, which runs before every onResume; onStop nulls it and
    // onStart creates it again.
    this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
  }
  
  public void onSensorChanged(SensorEvent event)
  {
    // Only TYPE_ORIENTATION readings are used, and values[0] is the azimuth in degrees from north.
    // A change of less than one degree from the last drawn heading is skipped, so small jitter
    // causes no redraw.
    if (event.sensor.getType() != Sensor.TYPE_ORIENTATION) {
      return;
    }
    if (Math.abs(event.values[0] - this.lastAzimuth) < 1.0F) {
      return;
    }
    // lastDegree is the truncated azimuth. It is stored before the check below, so a reading
    // skipped there still changes it.
    this.lastDegree = ((int)event.values[0]);
    if (this.lastAzimuth == -event.values[0]) {
      return;
    }
    this.compassView.setCompassRotation(event.values[0]);
    this.lastAzimuth = event.values[0];
    // Exactly 0, 90, 180 and 270 get a plain cardinal label. Other headings give the angle from
    // the nearest north or south line: 135.7 truncates to 135 and shows the south-by-east label
    // with 45, and 300 shows the north-by-west label with 60. A degree in no range, such as 360,
    // keeps the previous text.
    switch (this.lastDegree)
    {
    case 0: 
      this.displayText = getResources().getString(R.string.speed_north);
      break;
    case 180: 
      this.displayText = getResources().getString(R.string.speed_south);
      break;
    case 90: 
      this.displayText = getResources().getString(R.string.speed_east);
      break;
    case 270: 
      this.displayText = getResources().getString(R.string.speed_west);
      break;
    default: 
      if ((this.lastDegree > 0) && (this.lastDegree < 90)) {
        this.displayText = (getResources().getString(R.string.speed_north_by_east) + " " + this.lastDegree + getResources().getString(R.string.speed_angle));
      }
      if ((this.lastDegree > 90) && (this.lastDegree < 180)) {
        this.displayText = (getResources().getString(R.string.speed_south_by_east) + " " + (180 - this.lastDegree) + getResources().getString(R.string.speed_angle));
      }
      if ((this.lastDegree > 180) && (this.lastDegree < 270)) {
        this.displayText = (getResources().getString(R.string.speed_south_by_west) + " " + (this.lastDegree - 180) + getResources().getString(R.string.speed_angle));
      }
      if ((this.lastDegree > 270) && (this.lastDegree < 360)) {
        this.displayText = (getResources().getString(R.string.speed_north_by_west) + " " + (360 - this.lastDegree) + getResources().getString(R.string.speed_angle));
      }
      break;
    }
    setInfoText(this.displayText, 4);
  }
  
  /**
   * The manager and bitmap are created here, before super.onStart, and onStop releases both, so
   * each start decodes the ring image afresh. imageViews[1] must already exist from onCreate.
   */
  public void onStart()
  {
    if (this.sensorManager == null) {
      this.sensorManager = ((SensorManager)getSystemService(Context.SENSOR_SERVICE));
    }
    if (this.compassBitmap == null) {
      this.compassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.speed_compass_degree);
    }
    if (this.compassBitmap != null) {
      this.imageViews[1].setImageBitmap(this.compassBitmap);
    }
    super.onStart();
  }
  
  protected void onStop()
  {
    logMessage("speedActivity stop");
    logMessage("BroadcastReceiver unregister");
    // The listener is unregistered before the manager reference is dropped, and the recycled
    // bitmap is set to null so that onStart decodes a new one.
    this.sensorManager.unregisterListener(this);
    if (this.compassBitmap != null)
    {
      this.compassBitmap.recycle();
      this.compassBitmap = null;
    }
    this.sensorManager = null;
    super.onStop();
  }
}
