/*
 * Selects which saved marks to read: all of them, points only, or photos.
 */
package com.garverix.baidu;

public enum ReadMarkType {
	READ_MARK_ALL , 
	READ_MARK_POINT, 
	READ_MARK_PHOTO;
}
