/*
 * Drives one recorded track from start to save or delete. startRecord or restoreUnstoppedTrack
 * creates recordingTrack, pauseRecord, resumeRecord and continueRecording move its stored status,
 * and stopRecord finishes it. updateJourneyInfo folds each location update's distance, moving
 * time, speed and altitude into the track and saves it at most once per 30 seconds. The insert
 * methods write photo, way and point marks keyed by the track's start time. Recording is defined
 * only by recordingTrack being non-null, and the pause, wait-resume and start-mark flags are reset
 * with it; a wake lock and a status notification are held while recording runs.
 */
package com.garverix.baidu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.RecordState;
import com.garverix.baidu.data.TrackInfo;
import com.garverix.baidu.data.WayMark;
import com.garverix.baidu.data.MarkInfo;
import com.garverix.baidu.map.LocationOffsetCorrector;
import com.garverix.baidu.map.MapType;
import com.garverix.baidu.utils.GpsMonitor;
import com.garverix.baidu.utils.LogTag;

import java.util.Timer;

public final class TrackController {
	/**
	 * Fixed id, so each updateNotification call replaces the previous notification and stopRecord
	 * can cancel it.
	 */
	private final int notificationId = 1;

	/**
	 * Minimum gap in milliseconds between the periodic database saves in saveTrackPeriodically.
	 */
	private final int updateIntervalMs = 30000;
	/**
	 * How many copies of each saved statistic restoreUnstoppedTrack feeds into the moving averages
	 * when it reopens a track.
	 */
	private final int sampleCount = 5;

	/**
	 * Track shown by the screens: equal to recordingTrack while recording, the browsed track after
	 * browseTrack, and still the finished track after a saved stop.
	 */
	private TrackInfo displayTrack = null; // 当前播放

	/**
	 * Non-null exactly while a recording is open; the recording methods check it through
	 * isRecording before touching it.
	 */
	TrackInfo recordingTrack = null; // 真在录制的track

	private TrackMode trackMode = TrackMode.MODE_GPS_MONITORING; // 当前模式
	/**
	 * Set by pauseRecord and cleared by resumeRecord; read through isPaused, which ignores it when
	 * nothing is recording.
	 */
	private boolean paused = false;
	/**
	 * True after resuming a track that already has a start mark, until continueRecording sets the
	 * status back to RECORDING; while it is set, pauseRecord writes no new pause mark and
	 * stopRecord reuses pauseMark.
	 */
	private boolean waitingResume = false;

	private PowerManager.WakeLock wakeLock = null;
	private NotificationManager notificationManager = null;

	private Timer timer = null;

	/**
	 * Last type 4 mark written by insertPointMark, or the one looked up on restore; stopRecord
	 * rewrites it as the type 2 mark instead of inserting another.
	 */
	private MarkInfo pauseMark = null;

	/**
	 * Produces the calibrated location stored next to each raw coordinate; a null result from
	 * applyOffset leaves the calibration fields unset.
	 */
	private LocationOffsetCorrector converter = null;
    // 最近一次在数据库中保存track的时间
	private long lastSaveTime = 0;
	/**
	 * Speed and altitude statistics created by resetStats and null whenever no recording is open,
	 * which is why updateJourneyInfo checks each one for null.
	 */
	private MovingAverage maxSpeedStat = null;
	private MovingAverage maxAltitudeStat = null;
    private MovingAverage minAltitudeStat = null;

    /**
     * Copied from the track when the max speed statistic fills or a track is restored; while null,
     * getAverageSpeedText shows "--".
     */
    private Float averageSpeed = null;

	/**
	 * Fallback position for getBestLocation, supplied from outside through setLastLocation and
	 * cleared when a recording starts or is restored.
	 */
	private Location lastLocation = null;

    private SharedPreferences prefs = null;
    private AppDatabase dbHelper;

	private Context context;

    /* track record started, with start mark. 
       true when start mark is saved, false when the record is stopped.*/
	private boolean markStarted = false;

	/**
	 * Starts in GPS monitoring mode with no track; picking up a track left open in the database is
	 * done separately by restoreUnstoppedTrack.
	 */
	public TrackController(Context context) {
		logInfo("TrackControl");
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;

        markStarted = false;
        displayTrack = null;
        recordingTrack = null;
        trackMode = TrackMode.MODE_GPS_MONITORING;
        dbHelper = App.getInstance().getDatabase();
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

		converter = new LocationOffsetCorrector();
	}

	private static void logInfo(String text) {
		App.getInstance().getLogger().info(LogTag.TrackControl, text);
	}

	private static void logWarn(String text) {
		App.getInstance().getLogger().warn(LogTag.TrackControl, text);
	}

	/**
	 * Builds the per-day folder as the app directory plus the start date in yyyy-MM-dd form plus a
	 * slash; a null track gives an empty string.
	 */
	public static String getTrackDirectory(TrackInfo track) {
		if (track == null) {
			return "";
		}
		return App.getAppDirectory() + track.formatStartTime("yyyy-MM-dd")
				+ "/";
	}

	/**
	 * Does nothing if a lock is already held, so a changed keepScreenOn only takes effect through
	 * refreshWakeLock; the bright lock keeps the screen lit, while the partial lock only keeps the
	 * CPU running.
	 */
	private void acquireWakeLock(boolean keepScreenOn) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (keepScreenOn) {
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
						"GarveRix");
			} else {
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"GarveRix");
			}
			wakeLock.acquire();
		}
	}

	/**
	 * Posts the single recording notification, with its text chosen by isPaused; tapping it opens
	 * MainActivity.
	 */
	private void updateNotification() {
		Notification n = new Notification(R.drawable.icon, 
                context.getResources().getString(R.string.app_name), 
				System.currentTimeMillis());
		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (isPaused()) {
			n.setLatestEventInfo(context, 
                    context.getResources().getString(R.string.app_name), 
                    context.getResources().getString(R.string.trackctl_recordpause),
					contentIntent);
		} else {
			n.setLatestEventInfo(context, 
                    context.getResources().getString(R.string.app_name), 
                    context.getResources().getString(R.string.trackctl_recording),
					contentIntent);
		}

		notificationManager.notify(notificationId, n);
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * Used by updateJourneyInfo; it writes the track once more than updateIntervalMs has passed
	 * since lastSaveTime. Example: saved at 10,000 ms and now 45,000 ms gives 35,000 > 30,000, so
	 * it saves and lastSaveTime moves to 45,000. The absolute value also triggers a save if the
	 * clock jumps back by more than 30 s.
	 */
	final void saveTrackPeriodically() {
		if (isRecording()) {
			if (Math.abs(System.currentTimeMillis() - lastSaveTime) > updateIntervalMs) {
				lastSaveTime = System.currentTimeMillis();
				TrackInfo.updateTrack(App.getInstance(), recordingTrack);
			}
		}
	}

	/**
	 * Stops any running timer first, so only one TrackTimerTask runs; the task fires after 1 s and
	 * then every second on the Timer's own thread.
	 */
	private void startTimer() {
		stopTimer();
		timer = new Timer();
		timer.schedule(new TrackTimerTask(this), 1000L, 1000L);
	}

	/**
	 * cancel stops future runs, purge drops the cancelled tasks, and nulling the field lets
	 * hasStartMark see that no timer is running.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Fresh, empty statistics for a new or restored recording; the average speed stays cleared
	 * until the max speed statistic fills again.
	 */
	private void resetStats() {
		maxSpeedStat = new MovingAverage();
		maxAltitudeStat = new MovingAverage();
		minAltitudeStat = new MovingAverage();
		averageSpeed = null;
	}

	/**
	 * Returns 0 both when a new track is started and when one is already recording, so the result
	 * does not tell the two apart.
	 */
	public final int startRecord() {
		if (isRecording()) {
			return 0;
		}
		context.getString(R.string.point_module_recordtrack);
		// save new track
		logInfo("RecordTrack");
		// The new track is named after its short start date, takes the last used activity type,
		// and is inserted into the database before any controller state changes.
		recordingTrack = new TrackInfo();
		recordingTrack.setStartTime(App.formatNow("yyyy-MM-dd HH:mm:ss"));
		recordingTrack.resetStatus();
		recordingTrack.setActivityType(TrackInfo.queryLastActivityType());
		String shortDate = recordingTrack.formatStartTime(App.getShortDatePattern());
		recordingTrack.setName(shortDate);
		recordingTrack.setRemark("");
		recordingTrack.setSoftCode(App.getInstance().getVersionCode());

		TrackInfo.insertTrackRecord(recordingTrack);

		trackMode = TrackMode.MODE_RECORDING;
		displayTrack = recordingTrack;
		paused = false;
		waitingResume = false;
		pauseMark = null;
		// Counting the 30 s save interval from now avoids a second save straight after the insert.
		lastSaveTime = System.currentTimeMillis();
		lastLocation = null;
		resetStats();
		GpsMonitor helper = App.getInstance().getLocationHelper();
		// GPS monitoring runs in the service and is started here only if it is not already
		// running.
		if (!helper.isMonitoring()) {
			GarveRixService.startAction(context, "intent.garverix.baidu.start.gps.monitor");			
		}
		// If the timer setting is off, the timer starts later through hasStartMark or
		// resumeRecord.
		if (helper.isTimerEnabled()) {
			startTimer();
		}
		if (TrackMapActivity.getInstance() != null) {
			TrackMapActivity.getInstance().updateInfoValue(-1, null, null);
		}
		// Clears the monitor's last location and asks the service to reset its distance, so the
		// new track counts distance from zero.
		helper.resetLocation();
		helper.setPaused(false);
		GarveRixService.requestResetDistance();
		// The screen-on preference picks which wake lock kind is acquired.
		acquireWakeLock(prefs.getBoolean("pref_keep_screen_on_key", false));
		updateNotification();

		context.getString(R.string.point_module_recordtrack);
		return 0;
	}

	/**
	 * @param picPath
	 *            picture file path
	 * @param text
	 *            text for picture
	 * @return 0: successed, -1: not recoding, -2: picPath is null
	 */
	public final int insertPictureMark(Location loc, String picPath,
			String address, String text) {
		if (!isRecording()) {
			logWarn("insertPictureMark->Not recoding");
			return -1;
		}
		if (picPath == null || picPath.length() == 0) {
			logWarn("insertTrackPoint->Picture path is null");
			return -2;
		}
		// A null location returns -2, the same code as a missing picture path.
		if (loc == null) {
			logWarn("insertTrackPoint->Location is null");
			return -2;
		}
		logInfo("insertPictureMark->picPath:" + picPath);
		// Both the raw GPS coordinates and, when the offset succeeds, the calibrated ones are
		// stored; distance is the track's running total at this moment.
		Location calibrationLoc = converter.applyOffset(loc);
		PhotoMark info = new PhotoMark();
		info.setMarkTime(App.formatNow("yyyy-MM-dd HH:mm:ss"));
		info.setTrackTime(recordingTrack.getStartTime());
		info.clearPhotoType();
		info.setPhotoPath(picPath);
		info.setRemark(text);
		info.setAddress(address);
		info.setLongitude(loc.getLongitude());
		info.setLatitude(loc.getLatitude());
		if (calibrationLoc != null) {
			info.setCalibrationLatitude(calibrationLoc.getLatitude());
			info.setCalibrationLongitude(calibrationLoc.getLongitude());
		}
		info.setAccuracy(loc.getAccuracy());
		info.setSpeed(loc.getSpeed());
		info.setAltitude(loc.getAltitude());
		info.setDistance(recordingTrack.getDistance());
		PhotoMark.insert(App.getInstance(), info);
		// While paused, only the photo record is written; otherwise a plain point mark (type 0) is
		// also added and the location is dispatched with code 3, preferring the calibrated one.
		if (!this.isPaused()) {
			insertPointMark(loc, calibrationLoc, 0);
			GarveRixService.dispatchLocation(
					3,
					calibrationLoc != null ? calibrationLoc
							: loc, info.getDistance(), true);
		}
		context.getString(R.string.point_module_capturepiture);
		return 0;
	}

	/**
	 * Returns the monitor's latest location, passed through the offset when convert is true; the
	 * result may be null either way.
	 */
	public final Location getCurrentLocation(boolean convert) {
		GpsMonitor helper = App.getInstance().getLocationHelper();
		Location loc = helper.getLocation();
		if (loc != null && convert) {
			loc = converter.applyOffset(loc);
		}
		return loc;
	}

	/**
	 * @param loc
	 *            gps location
	 * @param calibrationLoc
	 *            calibration location
	 * @param markType
	 *            MarkType
	 * @return MarkInfo object. null: not recoding or loc is null
	 */
	public final MarkInfo insertPointMark(Location loc,
			Location calibrationLoc, int markType) {
		// Returns null without saving when not recording or when loc is null; callers such as
		// pauseRecord and stopRecord pass the result straight to drawMark.
		MarkInfo mark = null;
		if (!isRecording()) {
			logWarn("insertPointMark->Not recoding");
			return mark;
		}
		if (loc == null) {
			logWarn("insertPointMark->Location is null");
			return mark;
		}
		mark = new MarkInfo();
		mark.setTrackTime(recordingTrack.getStartTime());
		mark.setMarkTime(App.formatNow("yyyy-MM-dd HH:mm:ss"));
		mark.setLongitude(loc.getLongitude());
		mark.setLatitude(loc.getLatitude());
		if (calibrationLoc != null) {
			mark.setCalibrationLongitude(calibrationLoc.getLongitude());
			mark.setCalibrationLatitude(calibrationLoc.getLatitude());
		}
		mark.setAccuracy(loc.getAccuracy());
		mark.setSpeed(loc.getSpeed());
		mark.setAltitude(loc.getAltitude());
		mark.setDistance(recordingTrack.getDistance());
		mark.setMarkType(markType);
		MarkInfo.saveMark(mark);
		// A type 1 mark sets markStarted, which gates timers and pause marks elsewhere, and a type
		// 4 mark is remembered as pauseMark for stopRecord; other types, such as 0 from photo and
		// way marks and 2 from stopRecord, change no state.
		if (markType == 1) {
			markStarted = true;
		} else if (markType == 4) {
			pauseMark = mark;
		}
		return mark;
	}

	/**
	 * The only way the fallback position used by getBestLocation is set.
	 */
	public final void setLastLocation(Location loc) {
		lastLocation = loc;
	}

	/**
	 * distance and moveTime replace the track's values rather than being added to them, so callers
	 * pass running totals.
	 */
	public final void updateJourneyInfo(Location loc, float distance,
			long moveTime) {
		if (!isRecording()) {
			logWarn("updateJourneyInfo->no recording track.");
			return;
		}
		if (loc == null) {
			logWarn("updateJourneyInfo->loc is null");
			return;
		}
		recordingTrack.setDistance(distance);
		recordingTrack.setMovingTime(moveTime);

		/* Update track statistic infomation. */
        double altitude = loc.getAltitude();
		// Each altitude statistic only takes samples that beat its current average: with a max
		// average of 100 m, a 105 m sample is added and a 95 m one is ignored. The track keeps its
		// previous value until the statistic is full.
		if (this.maxAltitudeStat != null) {
            Double maxAltitude = maxAltitudeStat.average();
            logInfo("MaxAltitude:" + maxAltitude + ", altitude:" + altitude);
            if ((maxAltitude == null) || (maxAltitude < altitude)) {
			    maxAltitudeStat.add(Double.valueOf(altitude));
            }
			if (maxAltitudeStat.isFull()) {
				recordingTrack.setMaxAltitude(maxAltitudeStat.average());
			}
		}
        // Mirror of the max case: only altitudes below the current average are added, and the
        // track's minimum is set once the statistic is full.
        if (this.minAltitudeStat != null) {
            Double minAltitude = minAltitudeStat.average();
            logInfo("MinAltitude:" + minAltitude + ", altitude:" + altitude);
            if ((minAltitude == null) || (minAltitude > altitude)) {
                minAltitudeStat.add(Double.valueOf(altitude));
            }
            if (minAltitudeStat.isFull()) {
                recordingTrack.setMinAltitude(minAltitudeStat.average());
            }
        }

		// Speeds of zero or less, which is what Location reports when a fix has no speed, are
		// skipped entirely.
		float speed = loc.getSpeed();
		if (maxSpeedStat == null) {
			logWarn("updateSpeed->mMaxSpeed is null");
		} else {
			/* Only update speed when speed > 0. */
			if (speed > 0) {
                Double maxSpeed = maxSpeedStat.average();
                logInfo("MaxSpeed:" + maxSpeed + ", speed:" + speed);
                if ((maxSpeed == null) || (maxSpeed < speed)) {
				    maxSpeedStat.add(Double.valueOf(speed));
                }
				// Once full, the averaged maximum is written to the track and the cached average
				// speed is refreshed from it.
				if (maxSpeedStat.isFull()) {
					recordingTrack.setMaxSpeed((float)maxSpeedStat.average().doubleValue());
                    averageSpeed = recordingTrack.getAverageSpeed();
				}
			}
		}
		// The save check and the screen refresh run after the statistics are updated, so a save
		// includes this sample.
		saveTrackPeriodically();
		if (JourneyActivity.getInstance() != null) {
			JourneyActivity.getInstance().requestRefresh();
		}
	}

	/**
	 * Switches to browse mode for another track even during a recording; refreshMode switches back
	 * to the recording view.
	 */
	public final void browseTrack(TrackInfo info) {
		trackMode = TrackMode.MODE_BROWSE;
		if (TrackMapActivity.getInstance() != null) {
			TrackMapActivity.getInstance().browseTrack(info);
		}
		displayTrack = info;
	}

	/**
	 * With save, the track is finished with status RECORD_END, the caller's name, remark and
	 * activity type, and a type 2 mark if a start mark exists. Without save, the track is deleted
	 * and the GPS counters are reset. Both paths then clear all recording state, release the wake
	 * lock and cancel the notification.
	 */
	public final void stopRecord(boolean save, int activityType, String name,
			String remark, Location loc) {
		if (!isRecording()) {
			return;
		}
		stopTimer();
		if (save) {
			GpsMonitor helper = App.getInstance().getLocationHelper();
			helper.setPaused(true);
			recordingTrack.setActivityType(activityType);
			recordingTrack.setStatus(RecordState.RECORD_END);
			recordingTrack.setName(name);
			recordingTrack.setRemark(remark);
			Toast.makeText(context, R.string.main_track_stoped, Toast.LENGTH_SHORT)
					.show();
			if (markStarted) {
				// When stopped while paused or waiting to resume, the existing pause mark becomes
				// the type 2 mark: its overlay is removed, its row is updated in place and it is
				// redrawn, so no new mark is inserted.
				if ((paused || waitingResume) && pauseMark != null) {
					if (TrackMapActivity.getInstance() != null) {
						TrackMapActivity.getInstance().removeMarkOverlay(pauseMark);
					}
					pauseMark.setMarkType(2);
					// update the existing mark in the database
					MarkInfo mark = pauseMark;
					if (mark != null) {
						// Marks with a negative id are not written; only an error is logged.
						if (mark.getMarkId() >= 0) {
							App.getInstance().getDatabase()
									.execSql("update t_mark_info set track_time='" + mark.getTrackTime()
											+ "',mark_time='" + mark.formatMarkTime("yyyy-MM-dd HH:mm:ss")
											+ "',mark_type=" + mark.getMarkType()
											+ ",calibration_longitude=" + mark.getCalibrationLongitude()
											+ ",calibration_latitude=" + mark.getCalibrationLatitude()
											+ " where id=" + mark.getMarkId());
						} else {
							Log.e("GarveRix", "updateMark->info id(" + mark.getMarkId() + ") error!");
						}
					}
					if (TrackMapActivity.getInstance() != null) {
						TrackMapActivity.getInstance().drawMark(pauseMark);
					}
				} else {
					// Without a caller location, the last stored mark's raw and calibrated
					// positions are used; if there is none, no end mark is written.
					if (loc == null) {
						loc = MarkInfo.lastLocation(false);
						Location calibrationLoc = MarkInfo.lastLocation(true);
						if (loc == null) {
							logWarn("StopRecord->loc is null");
						} else {
							MarkInfo mark = this.insertPointMark(loc, calibrationLoc,
									2);
							if (TrackMapActivity.getInstance() != null) {
								TrackMapActivity.getInstance().drawMark(mark);
							}
						}
					} else {
						Location calibrationLoc = converter.applyOffset(loc);
						MarkInfo mark = this.insertPointMark(loc, calibrationLoc,
								2);
						if (TrackMapActivity.getInstance() != null) {
							TrackMapActivity.getInstance().drawMark(mark);
						}
					}
				}
			}
			// The finished track stays as displayTrack, so the JourneyActivity call below shows
			// it, and the mode becomes browse.
			TrackInfo.updateTrack(App.getInstance(), recordingTrack);

			recordingTrack = null;
			trackMode = TrackMode.MODE_BROWSE;
		} else {
			GpsMonitor helper = App.getInstance().getLocationHelper();
			helper.setPaused(false);
			helper.resetLocation();
			GarveRixService.requestResetDistance();

			// Discarding deletes the track. The display is cleared only if it was showing this
			// track, and a browse mode entered during recording is kept.
			TrackInfo.deleteTrack(App.getInstance(), recordingTrack);
			if (displayTrack.equals(recordingTrack)) {
				displayTrack = null;
			}
			recordingTrack = null;
			if (trackMode != TrackMode.MODE_BROWSE) {
				trackMode = TrackMode.MODE_GPS_MONITORING;
			}
		}
		// Flags and statistics are reset in both branches, so the next startRecord or restore
		// begins with no leftover state.
		markStarted = false;
		paused = false;
		pauseMark = null;
		waitingResume = false;
		if (maxSpeedStat != null) {
			maxSpeedStat.release();
			maxSpeedStat = null;
		}
		if (maxAltitudeStat != null) {
			maxAltitudeStat.release();
			maxAltitudeStat = null;
		}
		if (minAltitudeStat != null) {
			minAltitudeStat.release();
			minAltitudeStat = null;
		}
        averageSpeed = null;

		if (JourneyActivity.getInstance() != null) {
			JourneyActivity.getInstance().showTrackInfo(displayTrack);
		}

		releaseWakeLock();
		notificationManager.cancel(notificationId);
		if (TrackMapActivity.getInstance() != null) {
			TrackMapActivity.getInstance().stopTracking();
		}
	}

	/**
	 * @param loc
	 *            location
	 * @param picDate
	 *            picture date
	 * @param markName
	 *            mark name
	 * @param text
	 *            text
	 * @return 0: successed, -1: not recoding, -2: location is null
	 */
	public final int insertWayMark(Location loc, String picDate,
			String markName, String text) {
		// Returns -1 when not recording and -2 without a location; the mark time is taken from
		// picDate as given, and a null name or text is stored as empty.
		if (!isRecording()) {
			logWarn("insertWayMark->Not recoding");
			return -1;
		}
		if (loc == null) {
			logWarn("insertWayMark->Location is null");
			return -2;
		}
		Location calibrationLoc = converter.applyOffset(loc);
		WayMark info = new WayMark();
		info.setMarkTime(picDate);
		info.setTrackTime(recordingTrack.getStartTime());
		info.setName(markName == null ? "" : markName);
		info.setRemark(text == null ? "" : text);
		info.setLongitude(loc.getLongitude());
		info.setLatitude(loc.getLatitude());
		if (calibrationLoc != null) {
			info.setCalibrationLatitude(calibrationLoc.getLatitude());
			info.setCalibrationLongitude(calibrationLoc.getLongitude());
		}
		info.setAccuracy(loc.getAccuracy());
		info.setSpeed(loc.getSpeed());
		info.setAltitude(loc.getAltitude());
		info.setDistance(recordingTrack.getDistance());
		WayMark.insertMark(App.getInstance(), info);
		// While not paused, a plain point mark is also saved and the location is dispatched with
		// code 6: the calibrated one only when TrackMapActivity is open on G_NORMAL_MAP, otherwise
		// the raw one.
		if (!this.isPaused()) {
			this.insertPointMark(loc, calibrationLoc, 0);
			GarveRixService.dispatchLocation(6,
					TrackMapActivity.getInstance() == null
							|| TrackMapActivity.getInstance()
									.getMapType() != MapType.G_NORMAL_MAP ? loc
							: calibrationLoc,
					info.getDistance(), true);
		}
		context.getString(R.string.point_module_capturepiture);
		return 0;
	}

	/**
	 * Only swaps a lock that is already held, so calling it while paused or not recording acquires
	 * nothing.
	 */
	public final void refreshWakeLock(boolean keepScreenOn) {
		if (wakeLock != null) {
			releaseWakeLock();
			acquireWakeLock(keepScreenOn);
		}
	}

	/**
	 * Reopens the first track whose stored status is not RECORD_END and rebuilds the controller
	 * state from that status. Returns false when already recording, when the query yields no
	 * cursor, or when no such track exists.
	 */
	public final boolean restoreUnstoppedTrack() {
		logInfo("startUnstopTrack");
		if (isRecording()) {
			return false;
		}
		String sql = "select * from t_track_info where status!="
				+ TrackInfo.toStatusCode(RecordState.RECORD_END) + " limit 1";
		Cursor c = dbHelper.query(sql);
		if (c != null) {
			if (c.moveToFirst()) {
				recordingTrack = TrackInfo.fromCursor(c);
				c.close();
			} else {
				c.close();
				return false;
			}
		} else {
			return false;
		}
		GpsMonitor helper = App.getInstance().getLocationHelper();
		if (!helper.isMonitoring()) {
			GarveRixService.startAction(context, "intent.garverix.baidu.start.gps.monitor");			
		}
		// The monitor resumes from the track's saved totals; moving time is multiplied by 1000 on
		// the way, so 90 becomes 90000.
		helper.setDistance(recordingTrack.getDistance());
		helper.setMovingTime(recordingTrack.getMovingTime() * 1000L);
		logInfo("moveTime:" + recordingTrack.getMovingTime() + ", " + helper.getStatusText());

		String startTime = recordingTrack.getStartTime();
		// markStarted is rebuilt from whether any mark row carries this track's start time; the
		// where clause is appended to the table name given to tableExists.
		markStarted = App.getInstance().getDatabase().tableExists(
				"t_mark_info where track_time='"
						+ startTime + "'");
		// RECORDING and RECORD_WAITRESUMING both reopen live recording with a wake lock, plus the
		// timer if a start mark exists or the timer setting is on; the waiting case also restores
		// waitingResume and pauseMark. Any other status reopens the track as paused, without a
		// timer or wake lock.
		if (recordingTrack.getStatusEnum() == RecordState.RECORDING) {
			helper.setPaused(false);
			trackMode = TrackMode.MODE_RECORDING;
			paused = false;
			if (markStarted || helper.isTimerEnabled()) {
				startTimer();
			}
			acquireWakeLock(prefs.getBoolean("pref_keep_screen_on_key", false));
		} else if (recordingTrack.getStatusEnum() == RecordState.RECORD_WAITRESUMING) {
			waitingResume = true;
			helper.setPaused(false);
			trackMode = TrackMode.MODE_RECORDING;
			paused = false;
			pauseMark = MarkInfo.findByTrackTime(recordingTrack.getStartTime());
			if (markStarted || helper.isTimerEnabled()) {
				startTimer();
			}
			acquireWakeLock(prefs.getBoolean("pref_keep_screen_on_key", false));
		} else {
			helper.setPaused(true);
			trackMode = TrackMode.MODE_RECORD_PAUSE;
			paused = true;
			pauseMark = MarkInfo.findByTrackTime(recordingTrack.getStartTime());
		}
		displayTrack = recordingTrack;
		lastSaveTime = System.currentTimeMillis();
		lastLocation = null;

		// The statistics are rebuilt after the flags are set, then seeded from the saved track so
		// that its stored maxima and minima carry over.
		resetStats();

        logInfo("====MAXSPEED:" + recordingTrack.getMaxSpeed() + 
                ", MAXALTI:" + recordingTrack.getMaxAltitude() + 
                ", MINALTI:" + recordingTrack.getMinAltitude());
		// Each statistic gets sampleCount copies of the saved value; a saved value of exactly
		// 65535 is skipped, which leaves that statistic empty.
		for (int i = 0; i < sampleCount; i++) {
			if (recordingTrack.getMaxSpeed() != 65535.0F) {
				maxSpeedStat.add((double)recordingTrack.getMaxSpeed());
			}
			if (recordingTrack.getMaxAltitude() != 65535.0) {
				maxAltitudeStat.add(Double.valueOf(recordingTrack.getMaxAltitude()));
			}
			if (recordingTrack.getMinAltitude() != 65535.0) {
				minAltitudeStat.add(Double.valueOf(recordingTrack.getMinAltitude()));
			}
		}
        averageSpeed = recordingTrack.getAverageSpeed();
        logInfo("MAXSPEED:" + maxSpeedStat.average() + 
                ", MAXALTI:" + maxAltitudeStat.average() + 
                ", MINALTI:" + minAltitudeStat.average());

		if (TrackMapActivity.getInstance() != null) {
			TrackMapActivity.getInstance().updateInfoValue(-1, null, null);
		}
		updateNotification();
		return true;
	}

	/**
	 * No-op when not recording or already paused. A type 4 pause mark is written at the best
	 * available location only when a start mark exists and no resume is still pending.
	 */
	public final void pauseRecord() {
		if (!isRecording() || isPaused()) {
			return;
		}
		stopTimer();
		App.getInstance().getLocationHelper().setPaused(true);
		if (markStarted && !waitingResume) {
			Location loc = getBestLocation();
			if (loc != null) {
				Location calibrationLoc = converter.applyOffset(loc);
				MarkInfo mark = this.insertPointMark(loc,
						calibrationLoc, 4);
				if (TrackMapActivity.getInstance() != null) {
					TrackMapActivity.getInstance().drawMark(mark);
				}
			}
		} else {
			logInfo("PauseRecord-> not exist start mark.");
		}
		// Only a recording mode becomes paused; a browse mode set during recording is left as it
		// is.
		if (trackMode == TrackMode.MODE_RECORDING) {
			trackMode = TrackMode.MODE_RECORD_PAUSE;
		}
		// The paused status is saved immediately rather than left to the periodic save, and
		// lastSaveTime restarts from now.
		recordingTrack.setStatus(RecordState.RECORD_PAUSE);
		TrackInfo.updateTrack(App.getInstance(), recordingTrack);

		lastSaveTime = System.currentTimeMillis();
		paused = true;
		waitingResume = false;
		// The wake lock is dropped for the pause and reacquired by resumeRecord.
		releaseWakeLock();
		updateNotification();
	}

	/**
	 * Does nothing unless paused. With a start mark, the track enters RECORD_WAITRESUMING with
	 * waitingResume set until continueRecording confirms; without one, it goes straight to
	 * RECORDING.
	 */
	public final void resumeRecord() {
		if (isPaused()) {
			GpsMonitor helper = App.getInstance().getLocationHelper();
			if (!helper.isMonitoring()) {
				GarveRixService.startAction(App.getInstance(), "intent.garverix.baidu.start.gps.monitor");			 
			}
            if (markStarted) {
				waitingResume = true;
				recordingTrack.setStatus(RecordState.RECORD_WAITRESUMING);
			} else {
				logInfo("ResumeRecord->not exist start mark.");
				recordingTrack.setStatus(RecordState.RECORDING);
			}
			if (trackMode == TrackMode.MODE_RECORD_PAUSE) {
				trackMode = TrackMode.MODE_RECORDING;
			}
			paused = false;
			TrackInfo.updateTrack(App.getInstance(), recordingTrack);

			lastSaveTime = System.currentTimeMillis();
			helper.setPaused(false);
			if (markStarted  || helper.isTimerEnabled()) {
				startTimer();
			}
			acquireWakeLock(prefs.getBoolean("pref_keep_screen_on_key", false));
			updateNotification();
		}
	}

	/**
	 * Confirms a pending resume by saving status RECORDING; calls made when no resume is pending
	 * change nothing.
	 */
	public final void continueRecording() {
		if (!isRecording()) {
			return;
		}
		if (waitingResume) {
			waitingResume = false;
			recordingTrack.setStatus(RecordState.RECORDING);
			TrackInfo.updateTrack(App.getInstance(), recordingTrack);
			lastSaveTime = System.currentTimeMillis();
		}
	}

	/**
	 * Starts the timer once recording is live, not paused and no timer exists; because of the null
	 * check, repeat calls start nothing more.
	 */
	public final void hasStartMark() {
		if (isRecording() && !isPaused() && timer == null) {
			startTimer();
		}
	}

	public final boolean isRecording() {
		return recordingTrack != null;
	}

	public final boolean isPaused() {
		if (!isRecording()) {
			return false;
		}
		return paused;
	}
	
	public final boolean isWaitingResume() {
		if (!isRecording()) {
			return false;
		}
		return waitingResume;
	}

	/**
	 * @return true:Track具备StartMark false:没有StartMark，
	 *         可能刚经历了StartRecord，尚未开始采样数据
	 */
	public final boolean isTrackReady() {
		return markStarted;
	}

	public final TrackMode getMode() {
		return trackMode;
	}

	public final TrackInfo getDisplayTrack() {
		return displayTrack;
	}

	public final TrackInfo getRecordingTrack() {
		return recordingTrack;
	}

	/**
	 * Marks use the track's start time as their track_time, so this returns the displayed track's
	 * key, or null when none is displayed.
	 */
	public final String getCurTrackTime() {
		logInfo("getCurTrackTime->curMode:" + trackMode + ", isRecording:"
				+ isRecording());
		return displayTrack != null ? displayTrack.getStartTime() : null;
	}

	/**
	 * Recomputes the mode and the displayed track from the recording flags, which leaves browse
	 * mode, then tells both screens to refresh.
	 */
	public final void refreshMode() {
		if (isRecording()) {
			if (paused) {
				trackMode = TrackMode.MODE_RECORD_PAUSE;
			} else {
				trackMode = TrackMode.MODE_RECORDING;
			}
			displayTrack = recordingTrack;
		} else {
			trackMode = TrackMode.MODE_GPS_MONITORING;
			displayTrack = null;
		}
		if (TrackMapActivity.getInstance() != null) {
			TrackMapActivity.getInstance().onTrackExit();
		}
		if (JourneyActivity.getInstance() != null) {
			JourneyActivity.getInstance().showTrackInfo(displayTrack);
		}
	}

	public final LocationOffsetCorrector getConverter() {
		return converter;
	}

	/**
	 * Uses the monitor's current fix unless it is missing or its accuracy radius exceeds the
	 * threshold; then it falls back to lastLocation, which may itself be null. Example: accuracy
	 * 50 against a threshold of 30 returns lastLocation.
	 */
	public final Location getBestLocation() {
		GpsMonitor helper = App.getInstance().getLocationHelper();
		Location loc = helper.getLocation();
		if (loc == null
				|| loc.getAccuracy() > helper
						.getAccuracyThreshold()) {
			loc = lastLocation;
		}
		return loc;
	}

	/**
	 * Formats with two decimals, so 12.3 becomes "12.30 km/h".
	 */
	public final String getAverageSpeedText() {
        if (averageSpeed == null) {
            return "--";
        }
		return String.format("%.2f km/h", averageSpeed);
	}

	public final Location getLastLocation() {
		return this.lastLocation;
	}
}
