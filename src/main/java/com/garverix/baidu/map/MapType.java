/*
 * The two map display modes; MapViewControl records one of them each time satellite mode is set.
 */
package com.garverix.baidu.map;

public enum MapType { G_NORMAL_MAP, G_SATELLITE_MAP }
