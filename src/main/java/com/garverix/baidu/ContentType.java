/*
 * Enumerates picture, picture-grid, way-mark and mark-info content kinds.
 */
package com.garverix.baidu;

public enum ContentType
{
  Picture, PictureGird, WayMark, MarkInfo, MAX_REGISTER_COUNT;
}
