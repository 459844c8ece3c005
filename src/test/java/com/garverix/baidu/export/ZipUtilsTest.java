/*
 * Tests ZipUtils on real files in a temporary folder. zipFiles packs a list of files and folders
 * into one archive. extractZipEntry finds an entry by its file name, writes it under a target
 * folder and returns the written file. The cases cover several rules. Folder names stay in entry
 * paths, and missing inputs are skipped. Entries can be renamed on extract, and a missing entry or
 * a null zip gives null. Chinese names survive both ways, and an entry whose path climbs out of
 * the target folder is refused with an IOException.
 */
package com.garverix.baidu.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** KMZ and OT export zip a track's files; import extracts them again. */
@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
	/**
	 * TemporaryFolder makes a fresh folder for each test and deletes it afterwards, so archives
	 * and extracted files never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates the parent folders first because Files.write does not. Text is stored as UTF-8 and
	 * read back the same way by read.
	 */
	private File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void zipsFoldersWithTheirPathsSkipsMissingFilesAndExtractsByName() throws IOException {
		File db = write(new File(tmp.getRoot(), "in/track.db"), "rows");
		File photos = new File(tmp.getRoot(), "in/photos");
		write(new File(photos, "a.jpg"), "jpeg");
		File zip = new File(tmp.getRoot(), "out.ot");
		// The list holds one file, one path that does not exist and one folder. The missing path
		// is left out without an exception.
		ZipUtils.zipFiles(Arrays.asList(db, new File(tmp.getRoot(), "gone.txt"), photos), zip);

		try (ZipFile zipFile = new ZipFile(zip)) {
			// Two entries result: track.db at the root and the folder's a.jpg under photos. The
			// folder's own name is kept as a prefix, joined with the platform separator.
			assertEquals(2, zipFile.size());
			assertTrue(zipFile.getEntry("photos" + File.separator + "a.jpg") != null);
			String outFolder = new File(tmp.getRoot(), "x").getPath();
			// Lookup is by the bare file name. a.jpg matches the entry photos/a.jpg and is written
			// back under the same sub-folder of outFolder.
			File photo = ZipUtils.extractZipEntry(zipFile, outFolder, "a.jpg", null);
			assertEquals(new File(outFolder, "photos/a.jpg"), photo);
			assertEquals("jpeg", read(photo));
			// A non-null fourth argument writes the entry's content under that file name instead.
			File renamed = ZipUtils.extractZipEntry(zipFile, outFolder, "track.db", "backup.db");
			assertEquals("rows", read(renamed));
			// A name with no entry gives null rather than an exception, and so does a null zip
			// below.
			assertNull(ZipUtils.extractZipEntry(zipFile, outFolder, "none.kml", null));
		}
		assertNull(ZipUtils.extractZipEntry(null, tmp.getRoot().getPath(), "a.jpg", null));
	}

	@Test
	public void keepsChineseNamesWhenZippingAndExtracting() throws IOException {
		// Chinese folder and file names must come through unchanged, both in the stored entry name
		// and in the extracted path.
		File photos = new File(tmp.getRoot(), "in/照片");
		write(new File(photos, "桥.jpg"), "jpeg");
		File zip = new File(tmp.getRoot(), "out.kmz");
		ZipUtils.zipFiles(Arrays.asList(photos), zip);

		try (ZipFile zipFile = new ZipFile(zip)) {
			assertTrue(zipFile.getEntry("照片" + File.separator + "桥.jpg") != null);
			String outFolder = new File(tmp.getRoot(), "轨迹").getPath();
			File photo = ZipUtils.extractZipEntry(zipFile, outFolder, "桥.jpg", null);
			assertEquals(new File(outFolder, "照片/桥.jpg"), photo);
			assertEquals("jpeg", read(photo));
		}
	}

	@Test
	public void refusesAnEntryThatLeavesTheTargetFolder() throws IOException {
		File zip = new File(tmp.getRoot(), "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The entry name begins with ../, so extracting it under target would land in the
			// temporary root.
			out.putNextEntry(new ZipEntry("../escaped.txt"));
			out.write(1);
			out.closeEntry();
		}
		File target = new File(tmp.getRoot(), "target");
		try (ZipFile zipFile = new ZipFile(zip)) {
			ZipUtils.extractZipEntry(zipFile, target.getPath(), "escaped", null);
			fail("an entry outside the folder was written");
		} catch (IOException expected) {
			// Besides the exception, the escaped file must not exist, which shows nothing was
			// written before the refusal.
			assertTrue(!new File(tmp.getRoot(), "escaped.txt").exists());
		}
	}
}
