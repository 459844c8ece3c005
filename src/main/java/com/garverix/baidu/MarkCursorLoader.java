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

/**
 * Reads marks for one track from the database in timed steps and hands each to the map activity.
 */
public final class MarkCursorLoader {

	int loopCount = 0;
	int cursorIndex = -1;
	int sleepTime = 1000;
	Cursor cursor = null;
	boolean useCursor = false;
	private boolean running = false;
	TrackMapActivity mapActivity = null;
	boolean pending = false;
	boolean finished = false;
	String trackTime = null;
	private ThumbnailFetcher loader = null;
	private boolean dirty = false;
	private boolean cancelled = false;

	Thread loaderThread = new TrackMapThread(this);
	Handler handler = new TrackMapHandler(this);
	ReadMarkType mode;

	public MarkCursorLoader(Context paramContext) {
		this.mapActivity = TrackMapActivity.getInstance();
		this.loader = new ThumbnailFetcher(this, paramContext);
	}

	/**
	 * Reads the mark at the cursor's current row. The return value is the delay before the next
	 * read, as chosen by addMarkToMap.
	 */
	static int readNextMark(MarkCursorLoader paramMarkCursorLoader, int paramInt) {
		MarkInfo mark = MarkInfo.fromCursor(paramMarkCursorLoader.cursor);
		if (paramMarkCursorLoader.useCursor) {
			// Type 3 becomes a photo mark and type 6 a way mark; other types stay as plain
			// MarkInfo.
			switch (mark.getMarkType()) {
			case 3:
				mark = PhotoMark.loadForInfo(mark);
				break;
			case 6: {
				WayMark wayMark = WayMark.loadWayMark(mark);
				// data from older versions keeps its text in the title; move it into the note
				if (App.getInstance().getTrackRecorder().getDisplayTrack().getSoftCode() < 7
						&& wayMark.getName() != null && wayMark.getName().length() > 0) {
					// The old title is kept ahead of any existing remark, separated by a newline.
					if (wayMark.getRemark() != null && wayMark.getRemark().length() > 0) {
						wayMark.setRemark(wayMark.getName() + "\n" + wayMark.getRemark());
					} else {
						wayMark.setRemark(wayMark.getName());
					}
					wayMark.setName("");
					// The migrated mark is written back, so the move happens only once.
					WayMark.updateMark(TrackMapActivity.getInstance(), wayMark);
				}
				mark = wayMark;
				break;
			}
			default:
				break;
			}
		}
		if (mark != null) {
			paramMarkCursorLoader.sleepTime = paramMarkCursorLoader.mapActivity.handleMarkUpdate(paramInt,
					mark, paramMarkCursorLoader.useCursor, paramMarkCursorLoader.loopCount,
					paramMarkCursorLoader.cursorIndex);
		}
		paramMarkCursorLoader.loopCount++;
		return paramMarkCursorLoader.sleepTime;
	}

	static int openMarkCursor(MarkCursorLoader paramMarkCursorLoader, String paramString,
			ReadMarkType paramMarkReadMode) {
		// A cursor that is already open is kept only in cursor mode; otherwise the query is always
		// run again.
		if (paramMarkCursorLoader.useCursor && paramMarkCursorLoader.cursor == null
				|| !paramMarkCursorLoader.useCursor) {
			if (paramMarkCursorLoader.cursor != null) {
				paramMarkCursorLoader.cursor.close();
				paramMarkCursorLoader.cursor = null;
			}
			AppDatabase db = App.getInstance().getDatabase();
			String sql;
			switch (paramMarkReadMode) {
			case READ_MARK_ALL:
				// Single quotes are doubled so the track time stays one SQL string literal. Both
				// modes build the same query.
				sql = "select * from t_mark_info where track_time='"
						+ String.valueOf(paramString).replace("'", "''") + "' order by id asc";
				break;
			case READ_MARK_POINT:
				sql = "select * from t_mark_info where track_time='"
						+ String.valueOf(paramString).replace("'", "''") + "' order by id asc";
				break;
			default:
				// Any other mode yields a null query.
				sql = null;
				break;
			}
			paramMarkCursorLoader.cursor = db.query(sql);
		}
		int result;
		if (paramMarkCursorLoader.cursor != null && paramMarkCursorLoader.cursor.getCount() > 0) {
			log("rkData.getCount:" + paramMarkCursorLoader.cursor.getCount());
			if (paramMarkCursorLoader.useCursor) {
				// Leaves the cursor before the first row, so the first moveToNext reaches row 0.
				paramMarkCursorLoader.cursor.moveToFirst();
				paramMarkCursorLoader.cursor.move(-1);
				// In cursor mode, the old loopCount becomes cursorIndex, the number of rows
				// already shown, and counting starts again from 0.
				paramMarkCursorLoader.cursorIndex = paramMarkCursorLoader.loopCount;
				paramMarkCursorLoader.loopCount = 0;
			} else {
				paramMarkCursorLoader.cursorIndex = -1;
				paramMarkCursorLoader.loopCount = 0;
			}
			result = 0;
		} else {
			// With no rows, the cursor is closed and -1 is returned.
			log("cursor not find info.");
			if (paramMarkCursorLoader.cursor != null) {
				paramMarkCursorLoader.cursor.close();
			}
			paramMarkCursorLoader.cursor = null;
			result = -1;
		}
		return result;
	}

	static void log(String paramString) {
		App.getInstance().getLogger()
				.log(LogTag.TrackMapActivity, paramString);
	}

	static void clearPending(MarkCursorLoader paramMarkCursorLoader) {
		paramMarkCursorLoader.pending = false;
	}

	static void setFinished(MarkCursorLoader paramMarkCursorLoader) {
		paramMarkCursorLoader.finished = true;
	}

	static void resetSleepTime(MarkCursorLoader paramMarkCursorLoader) {
		paramMarkCursorLoader.sleepTime = 0;
	}

	public final int scheduleLoad(String paramString,
			ReadMarkType paramMarkReadMode) {
		this.useCursor = this.mapActivity.getTrackState().isSynced();
		this.trackTime = paramString;
		this.mode = paramMarkReadMode;
		// A finished loader has its earlier post removed before a new one is posted.
		if ((this.loaderThread != null) && (this.finished)) {
			this.handler.removeCallbacks(this.loaderThread);
			log("TrackMapThrad removeCallbacks");
		}
		// A fresh cursor-mode load starts after 300 ms; a resumed or non-cursor load waits 2000
		// ms.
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

	public final Bitmap getBitmap(String paramString) {
		return this.loader.getThumbnail(paramString);
	}

	public final Message obtainMessage(int paramInt, Object paramObject) {
		return this.handler.obtainMessage(paramInt, paramObject);
	}

	public final void sendMessage(Message paramMessage) {
		this.handler.sendMessage(paramMessage);
	}

	public final void loadMarkInfo(String paramString, boolean paramBoolean) {
		log(paramString + " " + paramBoolean);
		this.loader.requestThumbnail(paramString, paramBoolean);
	}

	public final void setRunning(boolean paramBoolean) {
		this.running = paramBoolean;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	/**
	 * Closes the cursor and resets counters, so the next openMarkCursor runs a new query.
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

	public final void setCancelled(boolean paramBoolean) {
		this.cancelled = paramBoolean;
	}

	/**
	 * After release the handler and thread are null, so scheduleLoad and the message methods would
	 * throw.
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
