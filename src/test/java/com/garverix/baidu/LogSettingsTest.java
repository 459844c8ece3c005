/*
 * Enables the log settings by writing DEBUG=ON to a settings file at the external storage root
 * before the app starts, then opens them from the more page. Choices in LogActivity take effect on
 * save, after which the app's FileLogger is checked directly. A second visit deletes the log file
 * while keeping logging on.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.garverix.baidu.utils.FileLogger;
import com.garverix.baidu.utils.LogActivity;
import com.garverix.baidu.utils.LogTag;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 23: with the debug file present, more -> log turns file logging and its tags on or off and deletes the file. */
@RunWith(RobolectricTestRunner.class)
public class LogSettingsTest {

	@Test
	public void logSettingsSwitchTagsAndDeleteFile() throws Exception {
		try (FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), "CoomixSetting"))) {
			w.write("DEBUG=ON\n");
		}
		MainActivity main = AppTestSupport.startMain();
		MoreActivity more = MorePageTest.openMore(main);
		// With the settings file in place, the log entry on the more page is visible.
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_log).getVisibility());
		more.findViewById(R.id.more_log).performClick();
		LogActivity log = Robolectric.buildActivity(LogActivity.class, shadowOf(more).getNextStartedActivity())
				.setup().get();
		FileLogger logger = App.getInstance().getLogger();

		// File logging on, the map tag off.
		((CheckBox) log.findViewById(R.id.log_savefile)).performClick();
		ListView list = log.getListView();
		// Rows follow LogTag's declaration order, so the enum's ordinal is the row position, and
		// clicking that row turns the tag off.
		int row = LogTag.TrackMapActivity.ordinal();
		list.performItemClick(null, row, row);
		log.findViewById(R.id.log_save).performClick();
		// Saving applies the choices and finishes the activity.
		assertTrue(log.isFinishing());
		assertTrue(logger.isEnabled());
		assertFalse(logger.isTagEnabled(LogTag.TrackMapActivity));
		logger.info(LogTag.TrackControl, "kept");
		logger.info(LogTag.TrackMapActivity, "dropped");
		File file = new File(logger.getFilePath());
		String text = new String(java.nio.file.Files.readAllBytes(file.toPath()));
		assertTrue(text.contains("kept"));
		// Only messages under enabled tags reach the file.
		assertFalse(text.contains("dropped"));

		// Delete the log file and leave logging on.
		more.findViewById(R.id.more_log).performClick();
		log = Robolectric.buildActivity(LogActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		// The checkbox reopens checked, so the saved state is read back into the page.
		assertTrue(((CheckBox) log.findViewById(R.id.log_savefile)).isChecked());
		((CheckBox) log.findViewById(R.id.log_deletefile)).performClick();
		log.findViewById(R.id.log_save).performClick();
		assertTrue(logger.isEnabled());
		// Passes if the file is gone or no longer holds the earlier message.
		assertFalse(file.exists() && new String(java.nio.file.Files.readAllBytes(file.toPath())).contains("kept"));
	}
}
