/*
 * Receives GPS callbacks for the background service and turns them into track data and broadcasts.
 * Each location fix is corrected by a converter whose offset is refreshed by distance travelled.
 * The fix is recorded into the running track only when it is accurate enough, then dispatched and
 * kept as the last location. Status and satellite changes are rebroadcast as intents, and a fixed
 * status also restores any unstopped track.
 */
package com.garverix.baidu;

import android.content.Intent;
import android.location.Location;

import com.garverix.baidu.map.LocationOffsetCorrector;
import com.garverix.baidu.data.MarkInfo;
import com.garverix.baidu.utils.DownloadProgress;
import com.garverix.baidu.utils.GpsCallback;
import com.garverix.baidu.utils.GpsStatus;

final class GpsListener implements GpsCallback {
	
	private GarveRixService service;
	
	GpsListener(GarveRixService service){
		this.service = service;
	}

	@Override
	public void onSpeedZero() {
		Intent broadcast = new Intent(
				"garverix.baidu.intent.action.SPEED_ISZERO");
		service.sendBroadcast(broadcast);
	}

	@Override
	public void onLocationChanged(Location location, float distance, long movingTime,
			boolean isNewPiece) {
		LocationOffsetCorrector converter = service.tracker.getConverter();
		// The offset is queried on the first fix (distanceOffset 0) and again after 500 or more
		// distance units, e.g. 0 then 520.
		if (service.distanceOffset == 0 || (distance - service.distanceOffset >= 500)) {
			converter.queryOffset(location);
			service.distanceOffset = distance;
		}
		// The corrected location is what gets dispatched and stored in marks beside the raw one;
		// the raw one drives recording and the accuracy checks.
		Location simulateLocation = converter.applyOffset(location);
		// Fixes whose accuracy value exceeds the monitor's threshold are still dispatched, but
		// they are never recorded or kept as the last location.
		if (location.getAccuracy() <= service.gpsMonitor.getAccuracyThreshold()) {
			if (service.tracker.isRecording() && !service.tracker.isPaused()) {
				service.tracker.updateJourneyInfo(location, distance, movingTime);
				// A point mark is inserted for an accepted fix in three cases: while the track is
				// not ready, when resuming after a pause, or at the start of a new piece. Only the
				// first two are drawn on the map, and only if it is open.
				if (!service.tracker.isTrackReady())
				{
					MarkInfo mark = service.tracker.insertPointMark(location, simulateLocation, 1);
		            if (TrackMapActivity.getInstance() != null)
		            	TrackMapActivity.getInstance().drawMark(mark);
				}
				else if (service.tracker.isWaitingResume())
				{
					service.tracker.continueRecording();
					MarkInfo mark = service.tracker.insertPointMark(location,simulateLocation, 5);
		            if (TrackMapActivity.getInstance() != null)
		            	TrackMapActivity.getInstance().drawMark(mark);
				}
				else if (isNewPiece)
				{
					service.tracker.insertPointMark(location,simulateLocation, 0);
				}
			}
		}
		GarveRixService.dispatchLocation(0, simulateLocation, distance,
				isNewPiece);
		if (location.getAccuracy() <= service.gpsMonitor.getAccuracyThreshold()) {
			service.tracker.setLastLocation(location);
		}
	}

	@Override
	public void onGpsStatusChanged(GpsStatus state) {
		if (state == GpsStatus.FIXED) {
			service.tracker.hasStartMark();
			service.tracker.restoreUnstoppedTrack();
			service.tracker.getConverter().resetQueryTime();
		} else {
			if (JourneyActivity.getInstance() != null)
				JourneyActivity.getInstance().showLocation(null);
		}
		Intent broadcast = new Intent(
				"garverix.baidu.intent.action.GPS_STATUS_CHANGED");
		broadcast.putExtra("GPS_STATUS", state);
		service.sendBroadcast(broadcast);
	}

	@Override
	public void onSatelliteChanged(DownloadProgress satellites) {
		Intent broadcast = new Intent(
				"garverix.baidu.intent.action.SATELLITE_CHANGED");
		broadcast.putExtra("SATELLITE_USED", satellites.getFixedCount());
		broadcast.putExtra("SATELLITE_COUNT", satellites.getSatelliteCount());
		service.sendBroadcast(broadcast);
	}
}
