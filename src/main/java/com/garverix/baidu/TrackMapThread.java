/*
 * Reads track marks from MarkCursorLoader's cursor and yields by posting handler codes, so a long
 * track loads over many short runs. A pending run first opens the cursor and clears the map marks.
 * One path reads in bulk. The other reads one mark at a time and pauses on cancel, redraw, dirty
 * state or count thresholds.
 */
package com.garverix.baidu;

final class TrackMapThread extends Thread {
	private MarkCursorLoader owner = null;

	TrackMapThread(MarkCursorLoader loader) {
		owner = loader;
	}

	@Override
	public final void run() {
		super.run();
		if (owner.loaderThread == null) {
			return;
		}

		if (owner.pending) {
			MarkCursorLoader.log("TrackMapThrad is Start");
			int cursorRes = MarkCursorLoader.openMarkCursor(owner, owner.trackTime, owner.mode);
			if (cursorRes < 0) {
				if (owner.useCursor) {
					owner.mapActivity.dismissLoading();
				}
				owner.handler.removeCallbacks(owner.loaderThread);
				return;
			}
			owner.mapActivity.clearMapMarks();
			MarkCursorLoader.clearPending(owner);
			MarkCursorLoader.setFinished(owner);
		}

		int loopCount = 0;
		// This path runs unless cursor mode is on, the loader is running, and its loopCount has
		// reached cursorIndex. That case goes to the one-mark-at-a-time path below.
		if (!owner.useCursor || owner.loopCount < owner.cursorIndex
				|| !owner.isRunning()) {
			boolean animFinished = owner.useCursor && !owner.isRunning();
			// 为真时每读取1000个点让出一次线程
			boolean limitLoop = owner.useCursor && !owner.isRunning();
			boolean cursorDone = true;

			while (owner.cursor != null && owner.cursor.moveToNext()
					&& owner.isFinished()) {
				if (owner.useCursor && owner.loopCount >= owner.cursorIndex
						&& owner.isRunning()) {
					break;
				}

				int readRes = MarkCursorLoader.readNextMark(owner, (animFinished ? 1 : 0));
				if (readRes < 0) {
					owner.stop();
					return;
				}
				loopCount++;

				// Once the loader is no longer running in cursor mode, reading yields after 1001
				// marks by posting code 4. The cursor keeps its place for the next run.
				if (limitLoop && loopCount > 1000) {
					if (owner.handler != null) {
						owner.handler.sendMessage(owner.handler
								.obtainMessage(4));
					}
					cursorDone = false;
					break;
				}
			}

			if (cursorDone) {
				// When no chunk limit broke the loop, the loader stops. The exception is cursor
				// mode while both finished and running, where code 0 reposts it instead.
				if (!owner.useCursor || !owner.isFinished() || !owner.isRunning()) {
					owner.stop();
				}else if(owner.handler != null){
					owner.handler.sendMessage(owner.handler
							.obtainMessage(0));
				}
			}
			return;
		}

		owner.mapActivity.invalidateMap();
		boolean stop = true;
		while (owner.cursor != null && owner.cursor.moveToNext()) {
			int i = MarkCursorLoader.readNextMark(owner, 1);
			if (i < 0) {
				owner.stop();
				return;
			}
			loopCount++;
			// After each read these checks run in order, and the first that applies posts a
			// message and leaves the loop. Reads continue only while nothing applies and at most
			// 500 have been done.
			if (owner.isCancelled()) {
				owner.setCancelled(false);
				if (owner.handler != null) {
					owner.handler.sendMessage(owner.handler
							.obtainMessage(0));
				}
			} else if (owner.mapActivity.getMarkOverlay().isRedrawPending()
					&& TrackMapActivity.isMapPageActive()) {
				owner.mapActivity.getMarkOverlay().setRedrawPending(false);
				if (owner.handler != null) {
					owner.handler.sendMessage(owner.handler
							.obtainMessage(0));
				}
			} else if (owner.isDirty()) {
				owner.clearDirty();
				if (owner.handler != null) {
					owner.handler.sendMessage(owner.handler
							.obtainMessage(5));
				}
			} else if (TrackMapActivity.isMapPageActive() && loopCount > 50) {
				MarkCursorLoader.resetSleepTime(owner);
				if (owner.handler != null) {
					owner.handler.sendMessage(owner.handler
							.obtainMessage(0));
				}
			} else if (loopCount <= 500) {
				continue;
			} else if (owner.handler != null) {
				owner.handler.sendMessage(owner.handler
						.obtainMessage(4));
			}
			stop = false;
			break;
		}

		if (stop && owner.handler != null) {
			owner.handler.sendMessage(owner.handler
					.obtainMessage(3));
		}
	}
}
