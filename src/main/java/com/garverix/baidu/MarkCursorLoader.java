/*
 * Reads the marks of one track from the t_mark_info table through a database cursor, one row per
 * step. Each row goes to TrackMapActivity.handleMarkUpdate, which returns the delay before the
 * next step. scheduleLoad records the track and read type and posts loaderThread on the handler
 * after 300 or 2000 ms. The package-private fields and static helpers expose this state to package
 * code such as the thread and handler created here. stop closes the cursor and resets the counters
 * so a new load can start. release drops the handler, thread and thumbnail fetcher.
 */
package com.garverix.baidu;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.garverix.baidu.data.MarkInfo;
import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.WayMark;
import com.garverix.baidu.utils.LogTag;

public final class MarkCursorLoader {

	/**
	 * Rows handled since the cursor was last opened; readNextMark increments it on each step.
	 */
	int loopCount = 0;
	/**
	 * -1 when no read is being resumed; otherwise the loopCount saved when the cursor was reopened
	 * in cursor mode, passed on to handleMarkUpdate.
	 */
	int cursorIndex = -1;
	/**
	 * Delay in milliseconds before the next step, set by scheduleLoad and then by the return value
	 * of handleMarkUpdate.
	 */
	int sleepTime = 1000;
	Cursor cursor = null;
	/**
	 * Copied from the track state's isSynced flag in scheduleLoad; when true, photo and way marks
	 * are loaded in full and an open cursor is reused.
	 */
	boolean useCursor = false;
	private boolean running = false;
	TrackMapActivity mapActivity = null;
	boolean pending = false;
	boolean finished = false;
	String trackTime = null;
	private ThumbnailFetcher loader = null;
	private boolean dirty = false;
	private boolean cancelled = false;

	/**
	 * Posted on the handler as a Runnable rather than started as a separate thread.
	 */
	Thread loaderThread = new TrackMapThread(this);
	Handler handler = new TrackMapHandler(this);
	ReadMarkType mode;

	public MarkCursorLoader(Context context) {
		this.mapActivity = TrackMapActivity.getInstance();
		this.loader = new ThumbnailFetcher(this, context);
	}

	/**
	 * Builds a MarkInfo from the cursor's current row, so the cursor must already be positioned on
	 * a row.
	 */
	static int readNextMark(MarkCursorLoader markLoader, int offset) {
		MarkInfo mark = MarkInfo.fromCursor(markLoader.cursor);
		if (markLoader.useCursor) {
			// In cursor mode, types 3 and 6 are reloaded as PhotoMark and WayMark; any other type
			// stays a plain MarkInfo.
			switch (mark.getMarkType()) {
			case 3:
				mark = PhotoMark.loadForInfo(mark);
				break;
			case 6: {
				WayMark wayMark = WayMark.loadWayMark(mark);
				// data from older versions keeps its text in the title; move it into the note
				if (App.getInstance().getTrackRecorder().getDisplayTrack().getSoftCode() < 7
						&& wayMark.getName() != null && wayMark.getName().length() > 0) {
					// For example, name "A" with remark "B" becomes remark "A\nB" and an empty
					// name. The change is written back at once, and the empty name keeps it from
					// running twice.
					if (wayMark.getRemark() != null && wayMark.getRemark().length() > 0) {
						wayMark.setRemark(wayMark.getName() + "\n" + wayMark.getRemark());
					} else {
						wayMark.setRemark(wayMark.getName());
					}
					wayMark.setName("");
					WayMark.updateMark(TrackMapActivity.getInstance(), wayMark);
				}
				mark = wayMark;
				break;
			}
			default:
				break;
			}
		}
		// A null mark skips the update but still counts toward loopCount.
		if (mark != null) {
			markLoader.sleepTime = markLoader.mapActivity.handleMarkUpdate(offset,
					mark, markLoader.useCursor, markLoader.loopCount,
					markLoader.cursorIndex);
		}
		markLoader.loopCount++;
		return markLoader.sleepTime;
	}

	/**
	 * Returns 0 when the cursor holds rows, and -1 when it is empty or was not opened.
	 */
	static int openMarkCursor(MarkCursorLoader markLoader, String trackTime,
			ReadMarkType readType) {
		// In cursor mode an already open cursor is kept; otherwise any open cursor is closed and
		// the query runs again.
		if (markLoader.useCursor && markLoader.cursor == null
				|| !markLoader.useCursor) {
			if (markLoader.cursor != null) {
				markLoader.cursor.close();
				markLoader.cursor = null;
			}
			AppDatabase db = App.getInstance().getDatabase();
			String sql;
			switch (readType) {
			case READ_MARK_ALL:
				// Single quotes in the track time are doubled so the value stays inside the SQL
				// string literal; String.valueOf turns a null track time into the text "null".
				sql = "select * from t_mark_info where track_time='"
						+ String.valueOf(trackTime).replace("'", "''") + "' order by id asc";
				break;
			// Point reads run the same query as full reads.
			case READ_MARK_POINT:
				sql = "select * from t_mark_info where track_time='"
						+ String.valueOf(trackTime).replace("'", "''") + "' order by id asc";
				break;
			// Any other read type passes a null query to db.query.
			default:
				sql = null;
				break;
			}
			markLoader.cursor = db.query(sql);
		}
		int result;
		if (markLoader.cursor != null && markLoader.cursor.getCount() > 0) {
			log("rkData.getCount:" + markLoader.cursor.getCount());
			if (markLoader.useCursor) {
				// moveToFirst followed by move(-1) leaves the cursor just before the first row, so
				// the next move forward lands on row 0.
				markLoader.cursor.moveToFirst();
				markLoader.cursor.move(-1);
				// The previous loopCount is kept in cursorIndex before loopCount restarts; for
				// example, after 12 rows cursorIndex becomes 12 and loopCount 0.
				markLoader.cursorIndex = markLoader.loopCount;
				markLoader.loopCount = 0;
			} else {
				markLoader.cursorIndex = -1;
				markLoader.loopCount = 0;
			}
			result = 0;
		} else {
			log("cursor not find info.");
			if (markLoader.cursor != null) {
				markLoader.cursor.close();
			}
			markLoader.cursor = null;
			result = -1;
		}
		return result;
	}

	static void log(String message) {
		App.getInstance().getLogger()
				.log(LogTag.TrackMapActivity, message);
	}

	static void clearPending(MarkCursorLoader markLoader) {
		markLoader.pending = false;
	}

	static void setFinished(MarkCursorLoader markLoader) {
		markLoader.finished = true;
	}

	static void resetSleepTime(MarkCursorLoader markLoader) {
		markLoader.sleepTime = 0;
	}

	/**
	 * Always returns 0.
	 */
	public final int scheduleLoad(String trackTime,
			ReadMarkType readType) {
		this.useCursor = this.mapActivity.getTrackState().isSynced();
		this.trackTime = trackTime;
		this.mode = readType;
		// A finished run may still have a post queued, so it is removed before posting again.
		if ((this.loaderThread != null) && (this.finished)) {
			this.handler.removeCallbacks(this.loaderThread);
			log("TrackMapThrad removeCallbacks");
		}
		// A fresh cursor-mode load, with nothing read yet, starts after 300 ms; every other case
		// waits 2000 ms.
		if ((this.useCursor) && (this.loopCount == 0)
				&& (this.cursorIndex == -1)) {
			this.sleepTime = 300;
		} else {
			this.sleepTime = 2000;
		}
		log("sleepTime=" + this.sleepTime);
		this.pending = true;
		this.handler.postDelayed(this.loaderThread, this.sleepTime);
		return 0;
	}

	public final Bitmap getBitmap(String path) {
		return this.loader.getThumbnail(path);
	}

	public final Message obtainMessage(int what, Object obj) {
		return this.handler.obtainMessage(what, obj);
	}

	public final void sendMessage(Message message) {
		this.handler.sendMessage(message);
	}

	public final void loadMarkInfo(String path, boolean showLoading) {
		log(path + " " + showLoading);
		this.loader.requestThumbnail(path, showLoading);
	}

	public final void setRunning(boolean running) {
		this.running = running;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	/**
	 * Dismisses the loading indicator, closes the cursor, clears the track state's loading flag
	 * and removes any queued step, leaving the loader ready for a new scheduleLoad.
	 */
	public final void stop() {
		log("TrackMapThrad removeCallbacks this.cursor.count"
				+ (this.cursor != null ? this.cursor.getCount() : 0) + " looper" + this.loopCount);
		this.mapActivity.dismissLoading();
		if (this.cursor != null) {
			this.cursor.close();
		}
		this.cursor = null;
		this.mapActivity.getTrackState().setLoading(false);
		this.loopCount = 0;
		this.cursorIndex = -1;
		this.handler.removeCallbacks(this.loaderThread);
		this.finished = false;
		this.running = false;
	}

	public final void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	/**
	 * Must not be followed by scheduleLoad, obtainMessage or sendMessage, because all three use
	 * the handler that is cleared here.
	 */
	public final void release() {
		if ((this.handler != null) && (this.loaderThread != null)) {
			this.handler.removeCallbacks(this.loaderThread);
		}
		if (this.loader != null) {
			this.loader.release();
		}
		this.loader = null;
		this.handler = null;
		this.loaderThread = null;
	}

	public final boolean isRunning() {
		return this.running;
	}

	public final boolean isDirty() {
		return this.dirty;
	}

	public final void clearDirty() {
		this.dirty = false;
	}

	public final boolean isCancelled() {
		return this.cancelled;
	}
}
