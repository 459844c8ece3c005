/*
 * Kinds of activity a track can have; tracks store the constant's ordinal as an int.
 */
package com.garverix.baidu.data;

public enum ActivityType {
    OTHER, RUNNING, WALKING, HIKING, MOUNTAIN_BIKING, ROAD_BIKING, SKATING, DRIVING
}
