/*
 * Appends formatted log lines to one file when file logging and the line's tag are both switched
 * on. Every level and log* method ends in print, which filters and formats, then in write, which
 * opens the file in append mode for each line. The switches are read from preferences once in the
 * constructor, and each setter updates the in-memory copy and commits the preference.
 */
package com.garverix.baidu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes log lines of the enabled tags to a file while file logging is on. The switches are kept
 * in the "LogSetting" preferences (set on the log settings page, LogActivity).
 */
public final class FileLogger implements LogSink {

	private String filePath;
	private SharedPreferences prefs;
	private boolean enabled;
	/**
	 * One switch per tag whose ordinal is below MAX_LOG_TAG, indexed by ordinal.
	 */
	private boolean[] tagEnabled = new boolean[LogTag.MAX_LOG_TAG.ordinal()];
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	public FileLogger(Context context, String path) {
		filePath = path;
		prefs = context.getSharedPreferences("LogSetting", Context.MODE_PRIVATE);
		enabled = prefs.getBoolean("SaveFile", false);
		for (int i = 0; i < tagEnabled.length; i++) {
			// A tag with no saved value is enabled, while file logging as a whole starts off.
			tagEnabled[i] = prefs.getBoolean(LogTag.values()[i].name(), true);
		}
	}

	public final String getFilePath() {
		return filePath;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		prefs.edit().putBoolean("SaveFile", enabled).commit();
	}

	public final boolean isTagEnabled(LogTag tag) {
		return tagEnabled[tag.ordinal()];
	}

	public final void setTagEnabled(LogTag tag, boolean enabled) {
		tagEnabled[tag.ordinal()] = enabled;
		prefs.edit().putBoolean(tag.name(), enabled).commit();
	}

	public final void debug(LogTag tag, String msg) {
		print("D", tag, msg);
	}

	public final void info(LogTag tag, String msg) {
		print("I", tag, msg);
	}

	public final void warn(LogTag tag, String msg) {
		print("W", tag, msg);
	}

	public final void error(LogTag tag, String msg) {
		print("E", tag, msg);
	}

	public final void log(LogTag tag, String msg) {
		info(tag, msg);
	}

	public final void logDebug(LogTag tag, String msg) {
		debug(tag, msg);
	}

	public final void logInfo(LogTag tag, String msg) {
		info(tag, msg);
	}

	public final void logWarn(LogTag tag, String msg) {
		warn(tag, msg);
	}

	public final void logError(LogTag tag, String msg) {
		error(tag, msg);
	}

	private void print(String level, LogTag tag, String msg) {
		if (enabled && tagEnabled[tag.ordinal()]) {
			// The line is the timestamp, a space, the level letter, a slash, the tag name, a colon
			// and the message; for example, a warning of tag GpsControl reads "<time>
			// W/GpsControl: msg".
			write(timeFormat.format(new Date()) + " " + level + "/" + tag.name() + ": " + msg);
		}
	}

	@Override
	public final synchronized void write(String message) {
		try {
			FileWriter writer = new FileWriter(filePath, true);
			writer.write(message + "\n");
			writer.close();
		} catch (IOException e) {
			// The file cannot be written (no storage): the line is lost.
		}
	}
}
