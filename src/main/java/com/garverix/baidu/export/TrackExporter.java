/*
 * Exports one recorded track in one of two ways. The first is an .ot ZIP archive holding the
 * track's photos plus a freshly built backup database of its rows. The second is KML text, which
 * for KMZ is zipped with the photos. showExportDialog picks the saved format and opens a format
 * dialog, and startExportTask stores format, track and path in fields and starts an ExportThread
 * built on this instance. Progress and failures go to the Handler as messages whose what is 2
 * (status) or 0 (failure), with a localized string as obj. Both export methods return 0 on success
 * and a negative code on failure.
 */
package com.garverix.baidu.export;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;

import com.garverix.baidu.App;
import com.garverix.baidu.AppDatabase;
import com.garverix.baidu.R;
import com.garverix.baidu.data.MarkExtend;
import com.garverix.baidu.data.MarkInfo;
import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.TrackInfo;
import com.garverix.baidu.data.WayMark;
import com.garverix.baidu.utils.LogTag;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * Instance state is shared between the dialog callbacks, the export thread and the message
 * handler, which are all built with a reference to this exporter.
 */
public final class TrackExporter {
    private final int STATE_IDLE = 0, STATE_BUSY = 1, STATE_DONE = 2;
    /**
     * Null whenever no format dialog is open; showExportDialog refuses to start while it is set,
     * and the dialog-forwarding methods silently do nothing when it is null.
     */
    ExportFormatDialog exportDialog = null;
    Context context;
    /**
     * Private "SysParam" preferences; only the "ExportFormat" key is read here, when the dialog is
     * opened.
     */
    SharedPreferences prefs;
    private AppDatabase dbHelper;
    /**
     * A single writer reused by every KML/KMZ export; each exportKml call opens it on a new file
     * and closes it on both the success and the failure path.
     */
    private KmlWriter kmlWriter;

    /**
     * Set together by startExportTask just before the export thread starts, so the thread reads
     * the values chosen in the dialog.
     */
    ExportFormat format;
    String exportPath;
    TrackInfo track;

    /**
     * The database comes from the App singleton, so App must be initialized before an exporter is
     * built.
     */
    public TrackExporter(Context context) {
        this.context = context;
        kmlWriter = new KmlWriter();
        dbHelper = App.getInstance().getDatabase();
        prefs = this.context.getSharedPreferences("SysParam", Context.MODE_PRIVATE);
    }

    // message what: 0 = failure, 2 = status update
    Handler handler = new ExportMessageHandler(this);

    /**
     * Builds the .ot archive for one track. A backup database file is filled inside one
     * transaction with a timestamped backup-info row, the track row, then its photo marks, way
     * marks, mark points and mark extends. Photos go into the archive under a folder named after
     * the track's start date. The database file is added at the archive root and then deleted.
     * Returns 0, or -1 after posting a failure message.
     */
    final int exportOtf(TrackInfo info, String targetPath) {
        // Joins directory and file name with exactly one slash: "/sdcard/out" or "/sdcard/out/"
        // with name "Walk" both give "/sdcard/out/Walk.ot". targetPath must be non-empty, because
        // substring starts at length minus one.
        String otfFile = String.format("%s%s.ot", targetPath.substring(targetPath.length() - 1).equals("/") == true ? targetPath : targetPath + "/", info.getName());
        ZipOutputStream zipOut;
        try {
            // A 1 MiB buffer sits between the ZIP stream and the file, so photo data is written to
            // disk in large chunks.
            zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(otfFile), 1024 * 1024));
        } catch (FileNotFoundException e) {
            // When the archive cannot be created, nothing else is touched: no backup database is
            // built and -1 is returned at once.
            logError("create zip fail fail!");
            handler.sendMessage(handler.obtainMessage(0, context.getString(R.string.tracklist_export_openfail)));
            return -1;
        }
        BackupDatabase backup = new BackupDatabase();
        // The temporary backup database name is appended directly to the tracks directory string,
        // with no separator added.
        File dbFile = new File(App.getTracksDirectory() + "GarveRix");
        // 0 means no failure so far; every later stage is entered only while this is still 0, and
        // the first stage that fails sets it to -1.
        int state = 0;
        // A non-zero result from createDatabaseFile means the backup file could not be made, so
        // the whole copy is skipped.
        int result = backup.createDatabaseFile(dbFile);
        if (result != 0) {
            state = -1;
            logError("create db file fail!");
            handler.sendMessage(handler.obtainMessage(0, context.getString(R.string.tracklist_export_openfail)));
        } else {
            // db backup
            backup.beginTransaction();
            // Stamps the backup with the current local time, in yyyy-MM-dd HH:mm:ss form.
            backup.insertBackupInfo(App.formatNow("yyyy-MM-dd HH:mm:ss"));
            backup.insertTrackInfo(info);
            AppDatabase db = App.getInstance().getDatabase();
            Cursor cursor;

            List<HashMap<String, String>> zipContent = new ArrayList<HashMap<String, String>>();
            // The track's start date in yyyy-MM-dd form becomes the folder for photos inside the
            // archive and the prefix of each copied photo path.
            String trackDirName = info.formatStartTime("yyyy-MM-dd");
            handler.sendMessage(handler.obtainMessage(2, context.getString(R.string.export_status_waymark)));
            //导出图片标注
            logInfo("export photo mark");
            // Rows belong to the track when their track_time equals the track's start time; the
            // same key is used by all four copy queries below.
            cursor = db.query("select * from t_photo_mark where track_time='" + info.getStartTime() + "'");
            if (cursor != null) {
                // Holds one Name/Path map per photo already written to the archive, so repeated
                // photos within this track can be detected.
                zipContent.clear();
                PhotoMark photoMark;
                while (cursor.moveToNext()) {
                    photoMark = PhotoMark.fromDetailCursor(cursor);
                    File photoFile = new File(photoMark.getPhotoPath());
                    String tempName = photoFile.getName();
                    // a photo already in the archive is skipped; another file with the same name gets a time-based name
                    boolean notZip = false;
                    boolean nameChg = false;
                    // The first entry with the same archive name decides. If it is the same source
                    // path, the photo is not written again, but its row is still copied. If the
                    // path differs, the new photo gets a time-based name, so two different
                    // "IMG_1.jpg" files become "IMG_1.jpg" and "<yyyyMMddHHmmssSSS>.jpg".
                    for (HashMap<String, String> item : zipContent) {
                        if (item.get("Name").equals(tempName)) {
                            if (item.get("Path").equals(photoFile.getPath()) == true) {
                                notZip = true;
                                break;
                            } else {
                                // The extension keeps its dot, so "a.b.jpg" yields ".jpg"; a name
                                // without a dot gets no extension at all.
                                int dot = tempName.lastIndexOf('.');
                                String extension = "";
                                if (dot != -1) {
                                    extension = tempName.substring(dot);
                                }

                                tempName = App.formatNow("yyyyMMddHHmmssSSS") + extension;
                                nameChg = true;
                                break;
                            }
                        }
                    }
                    logInfo("notZip:" + notZip + ", nameChg:" + nameChg + ", name:" + photoFile.getName() + ", newName:" + tempName);

                    if (!notZip) {
                        HashMap<String, String> item = new HashMap<String, String>();
                        item.put("Name", tempName);
                        item.put("Path", photoFile.getPath());
                        zipContent.add(item);
                        // A missing photo file is only logged, and its mark row is still copied.
                        // Any other I/O error fails the whole export.
                        try {
                            ZipUtils.addToZip(photoFile, tempName, zipOut, trackDirName);
                        } catch (FileNotFoundException e) {
                            logError("zipFile->FileNotFoundException:" + e.getMessage());
                        } catch (IOException e) {
                            logError("zipFile->IOException:" + e.getMessage());
                            state = -1;
                        }
                        // Leaves the loop before the row is inserted, so a photo that failed to
                        // zip gets no backup row.
                        if (state != 0) {
                            break;
                        }
                    }
                    // The copied row points at the photo's path inside the archive, for example
                    // "<start date>/IMG_1.jpg". This runs whether the photo was just written or
                    // was already present.
                    photoMark.setPhotoPath(trackDirName + File.separator + tempName);
                    result = backup.insertPhotoMark(photoMark);
                    if (result != 0) {
                        logError("exportPhotoMark return < 0");
                        state = -1;
                        break;
                    }
                }
                cursor.close();
            }
            zipContent.clear();
            logInfo("export way point");
            // Way marks are copied only if the photo stage succeeded; the same gate guards the
            // mark-point and mark-extend stages.
            if (state == 0) {
                cursor = db.query("select * from t_way_mark where track_time='" + info.getStartTime() + "'");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        result = backup.insertWayMark(WayMark.fromDetailCursor(cursor));
                        if (result != 0) {
                            logError("exportWayMark return < 0");
                            state = -1;
                            break;
                        }
                    }
                    cursor.close();
                }
            }
            // The status update is posted even when an earlier stage has already failed.
            handler.sendMessage(handler.obtainMessage(2, context.getString(R.string.export_status_trackpoint)));
            logInfo("export track point");
            if (state == 0) {
                cursor = db.query("select * from t_mark_info where track_time='" + info.getStartTime() + "'");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        result = backup.insertMarkInfo(MarkInfo.fromCursor(cursor));
                        if (result != 0) {
                            logError("exportMarkInfo return < 0");
                            state = -1;
                            break;
                        }
                    }
                    cursor.close();
                }
            }
            logInfo("export track point extend");
            if (state == 0) {
                cursor = db.query("select * from t_mark_extend where track_time='" + info.getStartTime() + "'");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        result = backup.insertMarkExtend(MarkExtend.fromDetailCursor(cursor));
                        if (result != 0) {
                            logError("exportMarkExtend return < 0");
                            state = -1;
                            break;
                        }
                    }
                    cursor.close();
                }
            }

            // The transaction is committed and the backup closed regardless of state; on failure
            // the file is simply deleted below without being archived.
            backup.setTransactionSuccessful();
            backup.endTransaction();
            backup.close();

            // Adds the database file at the archive root (empty folder argument). This runs only
            // after the backup database has been closed.
            if (state == 0) {
                try {
                    ZipUtils.addFileToZip(dbFile, zipOut, "");
                } catch (FileNotFoundException e) {
                    logError("zipFile db->FileNotFoundException:" + e.getMessage());
                    state = -1;
                } catch (IOException e) {
                    logError("zipFile db->IOException:" + e.getMessage());
                    state = -1;
                }
            }

            // The archive is closed on every path that opened it; a close error is only logged and
            // does not change the returned state.
            try {
                zipOut.close();
            } catch (IOException e) {
                logError("zipOut close->IOException:" + e.getMessage());
            }

            // The temporary database file is removed whether the export succeeded or not.
            dbFile.delete();
            // On failure, the failure message is posted and the partial .ot file is deleted, so no
            // incomplete archive is left behind.
            if (state != 0) {
                handler.sendMessage(handler.obtainMessage(0, context.getString(R.string.tracklist_export_failed)));
                new File(otfFile).delete();
                state = -1;
            }
        }
        return state;
    }

    /**
     * Does nothing once the dialog reference is cleared, so status text arriving after dismissal
     * is dropped.
     */
    void updateDialogStatus(String status) {
        if (exportDialog != null) {
            exportDialog.setStatusText(status);
        }
    }

    /**
     * Does nothing once the dialog reference is cleared; the flag is boxed to match showResult's
     * parameter.
     */
    void showDialogResult(String message, boolean success) {
        if (exportDialog != null) {
            exportDialog.showResult(message, Boolean.valueOf(success));
        }
    }

    /**
     * 导出KML格式,报告错误
     *
     * @return 0--成功
     * -2---打开文件失败
     * -3---生成出错
     */
    final int exportKml(ExportFormat currFormat, TrackInfo info, String targetPath) {
        // For KMZ, the inner document is always "GarveRix.kml". It is zipped into "<track
        // name>.kmz" and then deleted. For plain KML, the file is named after the track.
        String trackName = "";
        if (currFormat == ExportFormat.KMZ) {
            trackName = "GarveRix";
        } else {
            trackName = info.getName();
        }
        // Same one-slash join as in exportOtf; targetPath must be non-empty.
        String kmlFile = String.format("%s%s.kml", targetPath.substring(targetPath.length() - 1).equals("/") == true ? targetPath : targetPath + "/", trackName);

        // Open failure posts a failure message and returns before anything is written.
        if (!kmlWriter.open(kmlFile)) {
            logError("exportTrack->Kml open fail!");
            handler.sendMessage(handler.obtainMessage(0, context.getString(R.string.tracklist_export_openfail)));
            return -2;
        }
        logInfo("exportTrack start, trackTime:" + info.getStartTime());

        Location location = null;
        Cursor cursor = null;
        // One buffer is reused: first for the document description, then for each placemark's
        // text. It is emptied with delete(0, length) before each use.
        StringBuilder tempBuf = new StringBuilder();
        // Track coordinates are written only after a start mark (type 1) has been seen.
        boolean isStart = false;
        // Collects photo files for KMZ; the KML file itself is appended last, just before zipping.
        List<File> photoList = new ArrayList<File>();
        try {
            // Each statistic becomes a "label value" line. The track remark, when present, is
            // appended last with no trailing newline.
            tempBuf.append(context.getResources().getString(R.string.tracklist_export_duration));
            tempBuf.append(" ");
            tempBuf.append(info.formatDuration());
            tempBuf.append("\n");
            tempBuf.append(context.getResources().getString(R.string.tracklist_export_markdistance));
            tempBuf.append(" ");
            tempBuf.append(info.getDistanceText());
            tempBuf.append("\n");
            tempBuf.append(context.getResources().getString(R.string.tracklist_export_maxspeed));
            tempBuf.append(" ");
            tempBuf.append(info.getMaxSpeedText());
            tempBuf.append("\n");
            tempBuf.append(context.getResources().getString(R.string.tracklist_export_averagespeed));
            tempBuf.append(" ");
            tempBuf.append(info.getAverageSpeedText());
            tempBuf.append("\n");
            tempBuf.append(context.getResources().getString(R.string.tracklist_export_movingtime));
            tempBuf.append(" ");
            tempBuf.append(info.formatMovingTime());
            tempBuf.append("\n");
            tempBuf.append(context.getResources().getString(R.string.tracklist_export_averagemovingspeed));
            tempBuf.append(" ");
            tempBuf.append(info.getMovingAverageSpeedText());
            tempBuf.append("\n");
            tempBuf.append(context.getResources().getString(R.string.tracklist_export_maxaltitude));
            tempBuf.append(" ");
            tempBuf.append(info.getMaxAltitudeText());
            tempBuf.append("\n");
            tempBuf.append(context.getResources().getString(R.string.tracklist_export_minaltitude));
            tempBuf.append(" ");
            tempBuf.append(info.getMinAltitudeText());
            tempBuf.append("\n");
            if (info.getRemark() != null) {
                tempBuf.append(info.getRemark());
            }

            kmlWriter.writeHeader(info.getName(), tempBuf.toString());

            // Waypoints folder
            kmlWriter.beginFolder("Waypoints");
            handler.sendMessage(handler.obtainMessage(2, context.getString(R.string.export_status_waymark)));

            // Photo marks are joined with their mark-info rows by id and written in id order.
            cursor = dbHelper.query("select * from t_photo_mark,t_mark_info where t_photo_mark.id=t_mark_info.id and t_photo_mark.track_time='" + info.getStartTime() + "' order by t_photo_mark.id asc");
            if (cursor != null) {
                logInfo("PotoMark count:" + cursor.getCount());
                PhotoMark photoMark;
                while (cursor.moveToNext()) {
                    photoMark = PhotoMark.fromFullCursor(cursor);
                    location = photoMark.toLocation();

                    tempBuf.delete(0, tempBuf.length());
                    // The text holds the mark time (short date plus HH:mm), the remark followed by
                    // a blank line, then distance, altitude and accuracy. The address is added
                    // only when its status is 1.
                    tempBuf.append(photoMark.formatMarkTime(App.getShortDatePattern() + " HH:mm"));
                    tempBuf.append("\n");
                    if (photoMark.getRemark() != null) {
                        tempBuf.append(photoMark.getRemark());
                        tempBuf.append("\n\n");
                    }
                    tempBuf.append(context.getResources().getString(R.string.tracklist_export_markdistance));
                    tempBuf.append(" ");
                    tempBuf.append(photoMark.distanceText());
                    tempBuf.append("\n");

                    tempBuf.append(context.getResources().getString(R.string.tracklist_export_markaltitude));
                    tempBuf.append(" ");
                    tempBuf.append(photoMark.altitudeText());
                    tempBuf.append("\n");

                    tempBuf.append(context.getResources().getString(R.string.tracklist_export_markaccuracy));
                    tempBuf.append(" ");
                    tempBuf.append(photoMark.accuracyText());
                    if (photoMark.getAddressStatus() == 1) {
                        tempBuf.append("\n");
                        tempBuf.append(photoMark.getAddress());
                    }
                    // In KMZ, the overlay refers to the photo by its bare file name, which matches
                    // the flat file list later handed to zipFiles. Plain KML gets an ordinary
                    // placemark with the photo-mark icon instead.
                    if (currFormat == ExportFormat.KMZ) {
                        File file = new File(photoMark.getPhotoPath());
                        photoList.add(file);
                        kmlWriter.writePhotoOverlay("", tempBuf.toString(), photoMark.getMarkTime(), file.getName(), location);
                    } else {
                        kmlWriter.writePlacemark("", tempBuf.toString(), photoMark.getMarkTime(), "#ICON_PHOTOMARK", location);
                    }
                }
                cursor.close();
                logInfo("PotoMark end");
            }

            cursor = dbHelper.query("select * from t_way_mark,t_mark_info where t_way_mark.id=t_mark_info.id and t_way_mark.track_time='" + info.getStartTime() + "' order by t_way_mark.id asc");
            if (cursor != null) {
                logInfo("WayMark count:" + cursor.getCount());
                WayMark wayMark;
                while (cursor.moveToNext()) {
                    wayMark = WayMark.fromFullCursor(cursor);
                    // For tracks whose soft code is below 7, a non-empty waymark name is folded
                    // into the remark and then cleared. Name "Bridge" with remark "rest" becomes
                    // remark "Bridge\nrest"; with an empty remark, it becomes "Bridge".
                    if (info.getSoftCode() < 7 && wayMark.getName() != null && wayMark.getName().length() > 0) {
                        if (wayMark.getRemark() != null && wayMark.getRemark().length() > 0) {
                            wayMark.setRemark(wayMark.getName() + "\n" + wayMark.getRemark());
                        } else {
                            wayMark.setRemark(wayMark.getName());
                        }
                        wayMark.setName("");
                    }
                    location = wayMark.toLocation();

                    tempBuf.delete(0, tempBuf.length());
                    tempBuf.append(wayMark.formatMarkTime(App.getShortDatePattern() + " HH:mm"));
                    tempBuf.append("\n");
                    if (wayMark.getRemark() != null) {
                        tempBuf.append(wayMark.getRemark());
                        tempBuf.append("\n\n");
                    }

                    tempBuf.append(context.getResources().getString(R.string.tracklist_export_markdistance));
                    tempBuf.append(" ");
                    tempBuf.append(wayMark.distanceText());
                    tempBuf.append("\n");

                    tempBuf.append(context.getResources().getString(R.string.tracklist_export_markaltitude));
                    tempBuf.append(" ");
                    tempBuf.append(wayMark.altitudeText());
                    tempBuf.append("\n");

                    tempBuf.append(context.getResources().getString(R.string.tracklist_export_markaccuracy));
                    tempBuf.append(" ");
                    tempBuf.append(wayMark.accuracyText());
                    if (wayMark.getAddressStatus() == 1) {
                        tempBuf.append("\n");
                        tempBuf.append(wayMark.getAddress());
                    }
                    kmlWriter.writePlacemark("", tempBuf.toString(), wayMark.getMarkTime(), "#ICON_WAYMARK", location);
                }
                cursor.close();
                logInfo("PotoMark end");
            }
            // end Waypoints folder
            kmlWriter.endFolder();

            // Tracks folder
            kmlWriter.beginFolder("Tracks");
            handler.sendMessage(handler.obtainMessage(2, context.getString(R.string.export_status_trackpoint)));

            // Every mark point of the track, in id order; the loop below ends early once an end
            // mark (type 2) is processed.
            cursor = dbHelper.query("select * from t_mark_info where track_time='" + info.getStartTime() + "' order by id asc");
            if (cursor != null) {
                logInfo("Mark point count:" + cursor.getCount());
                boolean isEnd = false, isPause = false;
                MarkInfo markInfo;
                MarkExtend markExtend = null;
                while (cursor.moveToNext() && !isEnd) {
                    tempBuf.delete(0, tempBuf.length());
                    markInfo = MarkInfo.fromCursor(cursor);
                    location = markInfo.toLocation();
                    // Types 0 and 3 never get extend data; every other type loads or creates a
                    // MarkExtend for its remark and address.
                    if (markInfo.getMarkType() == 0 || markInfo.getMarkType() == 3) {
                        markExtend = null;
                    } else {
                        markExtend = MarkExtend.loadOrCreate(markInfo);
                    }

                    // mark types: 1 start, 2 end, 4 pause, 5 resume; the rest are plain track points
                    switch (markInfo.getMarkType()) {
                        // Start: writes the start placemark and sets isStart. The block after the
                        // switch then writes this point's coordinate too.
                        case 1:
                            if (markExtend != null && markExtend.getRemark() != null && markExtend.getRemark().length() > 0) {
                                tempBuf.append(markExtend.getRemark());
                                tempBuf.append("\n\n");
                            }

                            tempBuf.append(context.getResources().getString(R.string.tracklist_export_markaltitude));
                            tempBuf.append(" ");
                            tempBuf.append(markInfo.altitudeText());
                            tempBuf.append("\n");

                            tempBuf.append(context.getResources().getString(R.string.tracklist_export_markaccuracy));
                            tempBuf.append(" ");
                            tempBuf.append(markInfo.accuracyText());
                            if (markExtend != null && markExtend.getAddressStatus() == 1) {
                                tempBuf.append("\n");
                                tempBuf.append(markExtend.getAddress());
                            }
                            kmlWriter.writeTrackPoint(context.getResources().getString(R.string.tracklist_export_startmark) + " (" + markInfo.formatMarkTime(App.getDateTimePattern()) + ")", markInfo.getMarkTime(), tempBuf.toString(), location, "#ICON_START");
                            isStart = true;
                            break;
                        // A pause before any start is ignored. After start, the pause coordinate
                        // is written and the segment is closed with the pause placemark. continue
                        // skips the block after the switch, so the coordinate is not written
                        // twice. isPause makes the next plain point open a new track geometry.
                        case 4:
                            if (isStart) {
                                if (markExtend != null && markExtend.getRemark() != null && markExtend.getRemark().length() > 0) {
                                    tempBuf.append(markExtend.getRemark());
                                    tempBuf.append("\n\n");
                                }
                                tempBuf.append(context.getResources().getString(R.string.tracklist_export_markaltitude));
                                tempBuf.append(" ");
                                tempBuf.append(markInfo.altitudeText());
                                tempBuf.append("\n");

                                tempBuf.append(context.getResources().getString(R.string.tracklist_export_markdistance));
                                tempBuf.append(" ");
                                tempBuf.append(markInfo.distanceText());
                                tempBuf.append("\n");

                                tempBuf.append(context.getResources().getString(R.string.tracklist_export_markaccuracy));
                                tempBuf.append(" ");
                                tempBuf.append(markInfo.accuracyText());
                                if (markExtend != null && markExtend.getAddressStatus() == 1) {
                                    tempBuf.append("\n");
                                    tempBuf.append(markExtend.getAddress());
                                }
                                isPause = true;
                                kmlWriter.writeLocationText(location);
                                kmlWriter.writeLastTrackPoint(context.getResources().getString(R.string.tracklist_export_pausemark) + " (" + markInfo.formatMarkTime(App.getDateTimePattern()) + ")", markInfo.getMarkTime(), tempBuf.toString(), location, "#ICON_PAUSE");
                                continue;
                            }
                            break;
                        // Resume clears isPause, so the block after the switch does not call
                        // beginTrackGeometry for this point. The resume placemark is written even
                        // before a start.
                        case 5:
                            isPause = false;
                            if (markExtend != null && markExtend.getRemark() != null && markExtend.getRemark().length() > 0) {
                                tempBuf.append(markExtend.getRemark());
                                tempBuf.append("\n\n");
                            }
                            tempBuf.append(context.getResources().getString(R.string.tracklist_export_markaltitude));
                            tempBuf.append(" ");
                            tempBuf.append(markInfo.altitudeText());
                            tempBuf.append("\n");

                            tempBuf.append(context.getResources().getString(R.string.tracklist_export_markaccuracy));
                            tempBuf.append(" ");
                            tempBuf.append(markInfo.accuracyText());
                            if (markExtend != null && markExtend.getAddressStatus() == 1) {
                                tempBuf.append("\n");
                                tempBuf.append(markExtend.getAddress());
                            }
                            kmlWriter.writeTrackPoint(context.getResources().getString(R.string.tracklist_export_resumemark) + " (" + markInfo.formatMarkTime(App.getDateTimePattern()) + ")", markInfo.getMarkTime(), tempBuf.toString(), location, "#ICON_RESUME");
                            break;
                        // End: sets isEnd, writes the final coordinate and closes the track with
                        // the end placemark. The block after the switch or the loop condition then
                        // stops reading.
                        case 2:
                            isEnd = true;
                            if (markExtend != null && markExtend.getRemark() != null && markExtend.getRemark().length() > 0) {
                                tempBuf.append(markExtend.getRemark());
                                tempBuf.append("\n\n");
                            }
                            tempBuf.append(context.getResources().getString(R.string.tracklist_export_markaltitude));
                            tempBuf.append(" ");
                            tempBuf.append(markInfo.altitudeText());
                            tempBuf.append("\n");

                            tempBuf.append(context.getResources().getString(R.string.tracklist_export_markaccuracy));
                            tempBuf.append(" ");
                            tempBuf.append(markInfo.accuracyText());
                            if (markExtend != null && markExtend.getAddressStatus() == 1) {
                                tempBuf.append("\n");
                                tempBuf.append(markExtend.getAddress());
                            }
                            kmlWriter.writeLocationText(location);
                            kmlWriter.writeLastTrackPoint(context.getResources().getString(R.string.tracklist_export_endmark) + " (" + markInfo.formatMarkTime(App.getDateTimePattern()) + ")", markInfo.getMarkTime(), tempBuf.toString(), location, "#ICON_END");
                            break;
                        default:
                            break;
                    }

                    // Runs for start, resume and plain points once started. A pending pause first
                    // opens a new track geometry, then the point's coordinate is written.
                    if (isStart) {
                        if (isEnd) {
                            break;
                        }
                        if (isPause) {
                            kmlWriter.beginTrackGeometry();
                            isPause = false;
                        }
                        kmlWriter.writeLocationText(location);
                    }
                }
                cursor.close();
                logInfo("Mark point end");
            }
            handler.sendMessage(handler.obtainMessage(2, context.getString(R.string.export_status_exportfile)));
            // Closes the Tracks folder, then the document, then the file; the order matches the
            // nesting opened above.
            kmlWriter.endFolder();
            kmlWriter.endDocument();
            kmlWriter.close();
            logInfo("exportTrack->kml write finished");
            // Appends the KML file to the photo list and zips everything into "<parent>/<track
            // name>.kmz", then deletes the KML. For example, "/x/GarveRix.kml" with track "Walk"
            // gives "/x/Walk.kmz".
            if (currFormat == ExportFormat.KMZ) {
                logInfo("exportTrack->zip start");
                File root = new File(kmlFile);
                photoList.add(root);
                ZipUtils.zipFiles(photoList, new File(root.getParent() + "/" + info.getName() + ".kmz"));
                logInfo("exportTrack->zip finished");
                root.delete();
            }
            logInfo("exportTrack end");
            photoList.clear();
            return 0;
        } catch (IllegalArgumentException e) {
            logError(e.getMessage());
        } catch (IllegalStateException e) {
            logError(e.getMessage());
        } catch (IOException e) {
            logError(e.getMessage());
        }

        // Failure path: the writer is closed, a failure message is posted and -3 is returned.
        logInfo("exportTrack error");
        if (kmlWriter != null) {
            kmlWriter.close();
        }
        photoList.clear();
        handler.sendMessage(handler.obtainMessage(0, context.getString(R.string.tracklist_export_failed)));
        return -3;
    }

    /**
     * Both log helpers write under LogTag.Backup through the App singleton's logger.
     */
    static void logInfo(String msg) {
        App.getInstance().getLogger().info(LogTag.Backup, msg);
    }

    private static void logError(String msg) {
        App.getInstance().getLogger().error(LogTag.Backup, msg);
    }

    /**
     * Drops the dialog reference so that a later showExportDialog can open a new dialog.
     */
    void clearExportDialog() {
        exportDialog = null;
    }

    /**
     * Returns -1 without opening anything for a null track or while a dialog is already open.
     * Otherwise it remembers the track and opens the dialog preset to the saved format. Any stored
     * string other than KML or KMZ (compared with the enum's toString) falls back to OTF.
     */
    public final int showExportDialog(TrackInfo info) {
        int result = 0;
        if (info == null) {
            logError("exportTrack->info is null");
            result = -1;
        } else if (exportDialog != null) {
            logError("exportTrack->export dialog is exist.");
            result = -1;
        } else {
            track = info;

            ExportFormat currFormat = ExportFormat.OTF;
            String exportFormatStr = prefs.getString("ExportFormat", "OTF");
            if (exportFormatStr.equals(ExportFormat.KML.toString())) {
                currFormat = ExportFormat.KML;
            } else if (exportFormatStr.equals(ExportFormat.KMZ.toString())) {
                currFormat = ExportFormat.KMZ;
            }
            // The listener and dismiss listener both get this exporter, so the chosen format and
            // the dismissal are reported back here.
            exportDialog = new ExportFormatDialog(this.context, currFormat, new ExportFormatListener(this));
            exportDialog.setOnDismissListener(new ExportDismissListener(this));
            exportDialog.show();
        }
        return result;
    }

    /**
     * Must follow showExportDialog, because it calls showExporting on exportDialog. A null track
     * or path returns -1 without starting a thread. The fields are assigned before start(), so the
     * new thread sees them.
     */
    public final int startExportTask(ExportFormat currFormat,TrackInfo info, String targetPath) {
        int result = 0;
        if (info == null || targetPath == null) {
            logError("exportTrack->Param is null!");
            result = -1;
        } else {
            exportDialog.showExporting(context.getString(R.string.export_status_prepare));
            format = currFormat;
            track = info;
            exportPath = targetPath;
            new ExportThread(this).start();
        }
        return result;
    }
}
