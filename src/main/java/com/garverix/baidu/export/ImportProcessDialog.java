/*
 * Restores a single track from a zip backup while showing its progress. onCreate builds the views
 * and starts an ImportCheckThread. unzipDatabase extracts entries whose names contain "GarveRix"
 * into the tracks directory and opens the first one as a BackupDatabase. startImport refuses a
 * track whose start time already exists, opens the zip for photo extraction and signals handler.
 * importTrack then copies each mark and its detail row into the app's data, posting progress
 * through uiHandler. The package-visible fields are shared with that thread and the listener
 * classes, and releaseResources closes the database and zip.
 */
package com.garverix.baidu.export;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garverix.baidu.App;
import com.garverix.baidu.AppDatabase;
import com.garverix.baidu.R;
import com.garverix.baidu.data.MarkExtend;
import com.garverix.baidu.data.MarkInfo;
import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.TrackInfo;
import com.garverix.baidu.data.WayMark;
import com.garverix.baidu.utils.LogTag;
import com.garverix.baidu.view.BaseDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class ImportProcessDialog extends BaseDialog 
{
	File backupFile = null;
	BackupDatabase database = null;
	ImportCheckThread importer;
	AppDatabase dataStore;
	/**
	 * Opened in startImport and kept open so photos can be extracted during importTrack; closed by
	 * releaseResources. It is separate from the local ZipFile in unzipDatabase.
	 */
	ZipFile zipFile = null;
	/**
	 * Subtracted from each mark's longitude and latitude when softType is not 2.
	 */
	double offsetX = 0.0;
	double offsetY = 0.0;
	/**
	 * Last calibration shift reported, in units of 0.00001 degree.
	 */
	int lastX = 0;
	int lastY = 0;
	TrackInfo trackInfo;
	Looper looper;
	Handler handler;
	String backupTime;
	int softVersion;
	int dbVersion;
	int softType;
	
	/**
	 * Copies one photo mark from the backup into the app. list caches zipPath to extracted Path,
	 * so a photo shared by several marks is unzipped and added to the media store only once.
	 * distance is the newly saved mark id. Returns -1 only when extraction fails; a null cursor or
	 * a missing row counts as success.
	 */
	final int restorePhoto(ArrayList list, int photoId, int distance)
	{
		Cursor c = database.queryRaw("select * from t_photo_mark where id=" + photoId);
		boolean failed = false;
		if (c != null)
		{
			if (c.moveToFirst())
			{
				PhotoMark mark = PhotoMark.fromDetailCursor(c);
				boolean needUnzip = true;
				String photoPath = null;
				// The loop does not stop at the first match, so the last matching entry wins.
				for (Object obj : list)
				{
					HashMap item = (HashMap)obj;
					if (((String)item.get("zipPath")).equals(mark.getPhotoPath()))
					{
						photoPath = (String)item.get("Path");
						needUnzip = false;
					}
				}
				logInfo("photo unzip:" + needUnzip);
				if (needUnzip) {
					photoPath = unzipPhoto(mark.getPhotoPath());
					if (photoPath == null)
					{
						logInfo("photo unzip error");
						failed = true;
					} else {
						HashMap item = new HashMap();
						item.put("zipPath", mark.getPhotoPath());
						item.put("Path", photoPath);
						list.add(item);
						ContentResolver resolver = getContext().getContentResolver();
						PhotoMark.addToMediaStore(resolver, photoPath);
						failed = false;
					}
				} else {
					failed = false;
				}
				if (failed == false)
				{
					MarkInfo.loadById(distance, mark);
					mark.setPhotoPath(photoPath);
					PhotoMark.insertQuietly(mark);
				}
			} else {
				failed = false;
			}
			c.close();
		} else {
			failed = false;
		}	
		if (failed) return -1;
		else return 0;
	}

	/**
	 * Returns null when the archive is not open or extraction throws. If the target already
	 * exists, the entry is written under a new name made of the parent folder name, a separator, a
	 * yyyyMMddHHmmssSSS timestamp and the original extension. For example, an existing
	 * "Photo/img.jpg" becomes "Photo/" plus the timestamp plus ".jpg".
	 */
	private String unzipPhoto(String filePath)
	{
		String resultPath;
		if (zipFile == null)
		{
			resultPath = null;
		}
		else
		{
			logInfo("unzipFile->filePath:" + filePath);
			File file = new File(App.getAppDirectory() + filePath);
			String newName;
			if (file.exists())
			{
				int dot = file.getName().lastIndexOf('.');
				String ext="";
				// A name without a dot gets an empty extension.
				if (dot != -1) ext=file.getName().substring(dot);
				newName = String.format("%s%s%s%s", file.getParentFile().getName(), File.separator, App.formatNow("yyyyMMddHHmmssSSS"), ext);
				logInfo("unzipFile->file exist");
			}
			else
			{
				newName=filePath;
			}		
			logInfo("unzipFile->newName:" + newName);
			File resultFile = null;
			try
			{
				resultFile = ZipUtils.extractZipEntry(zipFile,App.getAppDirectory(),filePath,newName);
			} catch (ZipException ex) {
				logError("unzipFile->ZipException:" + ex.getMessage());
				resultFile = null;
			} catch (IOException ex2) {
				logError("unzipFile->IOException:" + ex2.getMessage());
				resultFile = null;
			}
			if (resultFile == null) return null;
			resultPath = resultFile.getPath();
		}
		return resultPath;
	}
	
	
	public static ImportProcessDialog newInstance(Context context, File file)
	{
		// Returns null when BaseDialog.isIdOpen reports this id as open; the constructor is
		// private, so this is the only way to create the dialog.
		if (BaseDialog.isIdOpen("BackupImportDialog")) return null;
		
		return new ImportProcessDialog("BackupImportDialog", context, file);
	}
	
	/**
	 * startMessage is sent to handler; the others go to uiHandler. importTrack also sends a
	 * literal 6 after a photo fails.
	 */
	private final int startMessage = 1;
	private final int failMessage = 2;
	private final int photoMessage = 3;
	private final int statusMessage = 4;
	private final int doneMessage = 5;
	private final int positionMessage = 100;
	private final int progressMessage = 1;	
	Handler uiHandler = new ImportMessageHandler(this);
	
	/**
	 * Returns the result of openDatabase for the first extracted entry, or -1 when the archive
	 * cannot be read or has no entry containing "GarveRix". Entries are taken in zip order.
	 */
	final int unzipDatabase()
	{
		try
		{
			File inputZip = backupFile;		//要解压的文件
			String outputDirectory = App.getTracksDirectory();	//解压后的目标文件夹
			ArrayList arrayList = new ArrayList();
			File outFile = new File(outputDirectory);
			// mkdir creates only the last folder level, so the tracks directory's parent must
			// already exist.
			if (!outFile.exists()) outFile.mkdir();

			ZipFile zipFile = new ZipFile(inputZip);
			for (Enumeration entries = zipFile.entries(); entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry)entries.nextElement();
				if (entry.getName().contains("GarveRix"))
				{
					InputStream in = zipFile.getInputStream(entry);
					String str = outputDirectory + File.separator + entry.getName();
					File desFile = new File(str);
					// Entries whose canonical path leaves the tracks directory are skipped. For
					// example, "GarveRix/../../x" resolves outside it.
					if (!isInsideDirectory(outFile, desFile)) {
						logError("unzipDB->entry outside target folder:" + entry.getName());
						in.close();
						continue;
					}
					if (!desFile.exists()) {
						File fileParentDir = desFile.getParentFile();
						if (!fileParentDir.exists()) {
							fileParentDir.mkdirs();
						}
						desFile.createNewFile();
					}
					OutputStream out = new FileOutputStream(desFile);
					// A 1 MiB buffer is allocated for each matching entry.
					byte buffer[] = new byte[1024*1024];
					int realLength;
					while ((realLength = in.read(buffer)) > 0) {
						out.write(buffer, 0, realLength);
					}
					in.close();
					out.close();
					arrayList.add(desFile);
				}
			}
			zipFile.close();

			// the archive holds no backup database
			if (arrayList.isEmpty()) return -1;

			database = new BackupDatabase();
			String dbPath = ((File)arrayList.get(0)).getPath();
			logInfo("unzipDB:" + dbPath);
			arrayList.clear();
			int result = database.openDatabase(dbPath);
			return result;
		}
		catch (ZipException ex)
		{
			logError("unzipDB->ZipException:" + ex.getMessage());
			return -1;
		}
		catch (IOException ex)
		{
			logError("unzipDB->IOException:" + ex.getMessage());
		}
		return -1;
	}

	private static boolean isInsideDirectory(File dir, File file) throws IOException
	{
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as "/a/tracks2" from passing as inside
		// "/a/tracks".
		if (!base.endsWith(File.separator)) base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	void startImport()
	{
		if (trackInfo != null)
		{
			// Duplicates are detected by the start_time text in t_track_info. If trackInfo is
			// null, nothing happens and no message is sent.
			if (dataStore.countRows("t_track_info where start_time='" + trackInfo.getStartTime() + "'") > 0)
			{
				showError(getContext().getString(R.string.import_failed_trackexist));
			}
			else
			{
				// An open failure is only logged. zipFile then stays null, so unzipPhoto returns
				// null and any photo mark fails the import.
				if (zipFile == null)
				{
					try
					{
						zipFile = new ZipFile(backupFile);
					} catch (ZipException ex) {
						logError("startImport->ZipException:" + ex.getMessage());
					} catch (IOException ex) {
						logError("startImport->IOException:" + ex.getMessage());
					}
				}
				if (handler != null)
				{
					handler.sendMessage(handler.obtainMessage(startMessage));
				}
			}
		}
	}

	/**
	 * Touches views, so it must run on the UI thread. It leaves only the finish button as a way
	 * out.
	 */
	final void showError(String text)
	{
		statusText.setText(text);
		finishButton.setVisibility(View.VISIBLE);
		iconView.setBackgroundResource(R.drawable.notification_error);
		iconView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	
	static void logInfo(String text)
	{
		App.getInstance().getLogger().info(LogTag.Backup, text);
	}
	
	static void logError(String text)
	{
		App.getInstance().getLogger().error(LogTag.Backup, text);
	}

	/**
	 * Each field is nulled after closing, so repeated calls do nothing more. Close errors on the
	 * zip are ignored.
	 */
	void releaseResources()
	{
		if (database != null)
		{
			database.close();
			database = null;
		}
		File file = new File(App.getTracksDirectory() + "GarveRix");
		if (file.exists())
		{
			file.delete();
		}
		if (zipFile != null)
		{
			try
			{
				zipFile.close();
			} catch (IOException ex) {
				// closing failures are ignored
			}
			zipFile = null;
		}
	}

	/**
	 * Runs under a transaction on the backup database. Marks are read in id order; each is saved,
	 * then its type's detail row, keyed by the old id, is copied to the new id. If any photo
	 * fails, the track is deleted and no done message is sent.
	 */
	void importTrack()
	{
		boolean failed = false;
		ArrayList list = new ArrayList();
		if (trackInfo != null)
		{
			if (uiHandler != null)
			{
				uiHandler.sendMessage(uiHandler.obtainMessage(statusMessage, getContext().getString(R.string.import_status_importing)));
			}
			database.beginTransaction();
			TrackInfo.insertTrack(getContext(), trackInfo);
			Cursor cursor = database.queryRaw("select * from t_mark_info order by id asc");
			if (cursor != null)
			{
				int count = cursor.getCount();
				failed = false;
				int index = 0;
				while (cursor.moveToNext())
				{
					index++;
					if (uiHandler != null)
					{
						uiHandler.sendMessage(uiHandler.obtainMessage(statusMessage,
								String.format("%s  %d%s", getContext().getString(R.string.import_status_importing),
								Integer.valueOf((int) (index * 100.0F / count)), "%")));
					}
					MarkInfo mark = MarkInfo.fromCursor(cursor);
					if (softType != 2)
					{
						// The shift is scaled by 100000 and truncated, so a difference of 0.000123
						// gives 12.
						int dx = (int) ((mark.getLongitude() - mark.getCalibrationLongitude()) * 100000.0);
						int dy = (int) ((mark.getLatitude() - mark.getCalibrationLatitude()) * 100000.0);
						// report a new coordinate shift to the UI only when it changes
						if (dx != lastX || dy != lastY)
						{
							lastX = dx;
							lastY = dy;
							uiHandler.sendMessage(uiHandler.obtainMessage(positionMessage, mark));
							try
							{
								// Pauses the worker 50 ms after each changed shift that is posted.
								Thread.sleep(50L);
							} catch (InterruptedException ex) {
							}
						}
						mark.setLongitude(mark.getLongitude() - offsetX);
						mark.setLatitude(mark.getLatitude() - offsetY);
					}
					// The backup's own id keys the rows in t_mark_extend, t_photo_mark and
					// t_way_mark. getMarkId after saveMark is passed on as the new id.
					int oldId = mark.getMarkId();
					MarkInfo.saveMark(mark);
					if (mark.getMarkType() != 0)
					{
						switch (mark.getMarkType())
						{
						// Types 1, 2, 4 and 5 share extend rows, 3 is a photo and 6 is a way mark.
						// Any other type keeps only its base row.
						case 1:
						case 2:
						case 4:
						case 5:
						{
							Cursor extendCursor = database.queryRaw("select * from t_mark_extend where id=" + oldId);
							if (extendCursor != null)
							{
								if (extendCursor.moveToFirst())
								{
									MarkExtend extend = MarkExtend.fromDetailCursor(extendCursor);
									MarkInfo.loadById(mark.getMarkId(), extend);
									MarkExtend.save(getContext(), extend);
								}
								extendCursor.close();
							}
							break;
						}
						case 3:
							if (restorePhoto(list, oldId, mark.getMarkId()) < 0)
							{
								failed = true;
								uiHandler.sendMessage(uiHandler.obtainMessage(6));
							}
							break;
						case 6:
						{
							Cursor wayCursor = database.queryRaw("select * from t_way_mark where id=" + oldId);
							if (wayCursor != null)
							{
								if (wayCursor.moveToFirst())
								{
									WayMark wayMark = WayMark.fromDetailCursor(wayCursor);
									MarkInfo.loadById(mark.getMarkId(), wayMark);
									WayMark.insertMarkRecord(wayMark);
								}
								wayCursor.close();
							}
							break;
						}
						default:
							break;
						}
					}
				}
				cursor.close();
			}
			// Committed even when a photo failed; that case is undone instead by deleting the
			// track below.
			database.setTransactionSuccessful();
			database.endTransaction();
			list.clear();
			if (!failed)
			{
				if (uiHandler != null)
				{
					uiHandler.sendMessage(uiHandler.obtainMessage(doneMessage));
				}
			}
			else
			{
				TrackInfo.deleteTrack(getContext(), trackInfo);
			}
		}
	}

	/**
	 * With uiHandler null, the guarded sends in importTrack are skipped.
	 */
	void clearUiHandler()
	{
		uiHandler = null;
	}

	void clearImporter()
	{
		importer = null;
	}

	void clearBackupFile()
	{
		backupFile = null;
	}
	
	ImageView iconView;
	View progressBar;
	TextView statusText;
	Button finishButton;
	View.OnClickListener finishClickListener = new ImportFinishListener(this);
	
	private ImportProcessDialog(String id, Context context, File file)
	{
		super(id, context);
		backupFile = file;
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_import_process);
		dataStore = App.getInstance().getDatabase();
		progressBar = findViewById(R.id.pb_import_progress);
		iconView = ((ImageView)findViewById(R.id.iv_import_icon));
		statusText = ((TextView)findViewById(R.id.tv_import_status));
		finishButton = ((Button)findViewById(R.id.bt_import_finish));
		finishButton.setOnClickListener(finishClickListener);
		setOnDismissListener(new ImportDismissListener(this));
		iconView.setVisibility(View.GONE);
		finishButton.setVisibility(View.GONE);
		statusText.setText(R.string.import_status_getbackupinfo);
		// Started last, after every view it may update exists.
		importer = new ImportCheckThread(this);
		importer.start();
	}
}
