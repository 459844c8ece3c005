package com.garverix.baidu;

import android.content.Intent;
import android.location.Location;

import com.garverix.baidu.map.LocationOffsetCorrector;
import com.garverix.baidu.data.WayMark2;
import com.garverix.baidu.utils.DownloadProgress;
import com.garverix.baidu.utils.GpsCallback;
import com.garverix.baidu.utils.GpsFixState;

/**
 * Turns GPS callbacks from the service into track recording, marks and broadcasts.
 */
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
	public void onLocationChanged(Location location, float d, long ellapseTime,
			boolean isNewPiece) {
		LocationOffsetCorrector converter = service.trackController.getConverter();
		// The offset is queried on the first fix (lastDistance 0) and again after 500 or more
		// distance units, e.g. 0 then 520.
		if (service.lastDistance == 0 || (d - service.lastDistance >= 500)) {
			converter.queryOffset(location);
		}
		// The offset is applied to every location, accurate or not, for display and broadcast.
		Location simulateLocation = converter.applyOffset(location);
		// Only fixes within the accuracy threshold change the track; rougher ones are only
		// broadcast.
		if (location.getAccuracy() <= service.settings.getAccuracyThreshold()) {
			if (service.trackController.isRecording() && !service.trackController.isPaused()) {
				service.trackController.updateJourneyInfo(location, d, ellapseTime);
				// Type 1 is a start mark, added once per recording on the first accurate fix.
				if (!service.trackController.hasStartMark())
				{
					WayMark2 mark = service.trackController.insertPointMark(location, simulateLocation, 1);
		            if (TrackMapActivity.getInstance() != null)
		            	TrackMapActivity.getInstance().addMark(mark);
				}
				else if (service.trackController.isWaitingResume())
				{
					service.trackController.continueRecording();
					WayMark2 mark = service.trackController.insertPointMark(location,simulateLocation, 5);
		            if (TrackMapActivity.getInstance() != null)
		            	TrackMapActivity.getInstance().addMark(mark);
				}
				else if (isNewPiece)
				{
					service.trackController.insertPointMark(location,simulateLocation, 0);
				}
			}
		}
		GarveRixService.broadcastLocation(0, simulateLocation, d,
				isNewPiece);
		// Only accurate fixes become the last location, so a rough fix never replaces a good one.
		if (location.getAccuracy() <= service.settings.getAccuracyThreshold()) {
			service.trackController.setLastLocation(location);
		}
	}

	@Override
	public void onGpsStatusChanged(GpsFixState state) {
		// On a fix the timer is ensured and the track restored before the offset query time is
		// reset.
		if (state == GpsFixState.FIXED) {
			service.trackController.ensureTimer();
			GarveRixService.restoreTrack(service);
			service.trackController.getConverter().resetQueryTime();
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
		// SATELLITE_USED takes getTotalSize and SATELLITE_COUNT getDownSize; receivers depend on
		// this pairing.
		broadcast.putExtra("SATELLITE_USED", satellites.getTotalSize());
		broadcast.putExtra("SATELLITE_COUNT", satellites.getDownSize());
		service.sendBroadcast(broadcast);
	}
}
