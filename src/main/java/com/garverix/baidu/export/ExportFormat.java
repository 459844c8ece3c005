package com.garverix.baidu.export;

/**
 * The enumeration object for saving the chosen format of export operation
 */
public enum ExportFormat
{
	/**
	 * Export formats the user can choose from.
	 */
	KML, KMZ, OTF,
}
