package com.calnelio;

/**
 * Marks a gallery item that is a video; shown without zoom and shared as video.
 */
public interface VideoItem {
}
