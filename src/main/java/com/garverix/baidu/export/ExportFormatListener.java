/*
 * Handles the format chosen in the export dialog. It saves the choice to preferences, checks that
 * external storage is mounted, creates the track folder and builds the target file name. It then
 * starts the export at once or first asks whether to overwrite an existing file. The format and
 * path are written to the owner's fields before either branch, and onResult always returns 0.
 */
package com.garverix.baidu.export;

import android.content.SharedPreferences;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.garverix.baidu.R;
import com.garverix.baidu.view.GeneralDialog;
import com.garverix.baidu.view.DialogResultListener;

import java.io.File;

final class ExportFormatListener implements DialogResultListener 
{
	final TrackExporter owner;
	private static int[] formatOrdinalMap = null;
	
	ExportFormatListener(TrackExporter exporter)
	{
		owner = exporter;
	}

	@Override
	public final int onResult(Object value, Object other)
	{
		// value must be an ExportFormat; other is ignored.
		ExportFormat format = (ExportFormat)value;
		SharedPreferences.Editor editor = owner.prefs.edit();
		// The enum is stored by its toString. commit writes synchronously before the storage
		// checks.
		editor.putString("ExportFormat", format.toString());
		editor.commit();
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		if (Environment.getExternalStorageState().equals("mounted"))
		{
			String exportPath = Environment.getExternalStorageDirectory().toString() + "/GarveRix/Tracks/";
			File exportDir = new File(exportPath);
			// mkdirs is tried only when the folder is missing. If it fails, a toast is shown and
			// the owner's fields are left unchanged.
			if (!exportDir.exists() && !exportDir.mkdirs()) 
			{
				Toast.makeText(owner.context, owner.context.getString(R.string.main_createdir_failed), Toast.LENGTH_SHORT).show();
				TrackExporter.logInfo("Create dir failed!");
			} 
			else
			{
				// Set before the existence check, so the direct start and the overwrite branch
				// both see the same format and path.
				owner.format = format;
				owner.exportPath = exportPath;
				String fileName=null;
				// Example: a track named "Walk" with KMZ maps to 2 and gives "Walk.kmz", while OTF
				// maps to 3 and gives "Walk.ot". An unmapped format leaves fileName null.
				switch (formatOrdinals()[format.ordinal()])
				{
				case 1:
					fileName=owner.track.getName() + ".kml";
				break;
				case 2:
					fileName=owner.track.getName() + ".kmz";
				break;
				case 3:
					fileName=owner.track.getName() + ".ot";
				break;
				}
				File exportFile=null;
				// exportPath as built above ends in "/", so the first branch is taken; the else
				// adds the separator for any other path.
				if (exportPath.substring(exportPath.length()-1).equals("/")) exportFile=new File(exportPath + fileName);
				else exportFile=new File(exportPath + "/" + fileName);
				TrackExporter.logInfo("ExportFile:"+exportFile.getPath());
				if (exportFile.exists())
				{
					TrackExporter.logInfo("exportTrack->"+fileName+" exist.");
					// If create returns null, no dialog is shown and no export starts.
					GeneralDialog confirmDialog = GeneralDialog.create("EXPORT_ISCOVER", owner.context);
					if (confirmDialog != null)
					{
						confirmDialog.setTitle(R.string.pub_confirm);
						// The message is the file name followed by the overwrite question string.
						StringBuilder builder = new StringBuilder(String.valueOf(fileName));
						String iscover = owner.context.getString(R.string.tracklist_export_iscover);
						confirmDialog.setMessage(builder.append(iscover).toString());
						confirmDialog.setContentGravity(Gravity.CENTER);
						confirmDialog.setLeftButton(R.string.tracklist_export_cover, new StartExportListener(this, confirmDialog));
						confirmDialog.setRightButton(R.string.pub_cancel, new CancelExportListener(this, confirmDialog));
						confirmDialog.show();
					}
				}
				else
				{
					// Uses the owner fields just assigned above.
					owner.startExportTask(owner.format, owner.track, owner.exportPath);
				}
			}
		}
		else
		{
			Toast.makeText(owner.context, owner.context.getString(R.string.main_sdcard_notexist), Toast.LENGTH_SHORT).show();
			TrackExporter.logInfo("SD card not exist!");
		}
		return 0;
	}
		
		
	private static int[] formatOrdinals()
	{
		// Cached after the first build, with the same NoSuchFieldError tolerance as the dialog's
		// own table.
		if (ExportFormatListener.formatOrdinalMap != null)	return formatOrdinalMap;
		int[] map = new int[ExportFormat.values().length];
		try
		{
			map[ExportFormat.KML.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			map[ExportFormat.KMZ.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try		{
			map[ExportFormat.OTF.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		formatOrdinalMap = map;
		return formatOrdinalMap;
	}
}
