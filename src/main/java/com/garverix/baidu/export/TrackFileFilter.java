/*
 * Accepts a file when its lowercased name contains ".ot" anywhere, so both Trip.OT and
 * trip.otx.bak pass.
 */
package com.garverix.baidu.export;

import java.io.File;
import java.io.FilenameFilter;

final class TrackFileFilter implements FilenameFilter {
	private TrackImportActivity activity;
	
	TrackFileFilter(TrackImportActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean accept(File dir, String name) {
		name = name.toLowerCase();
		return name.contains(".ot");
	}
}
