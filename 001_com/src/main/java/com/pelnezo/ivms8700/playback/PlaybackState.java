/*
 * Static playback settings shared across screens, holding medium type 1, index 0, no files and
 * time 0 until they are set; reset restores these values.
 */
package com.pelnezo.ivms8700.playback;

public class PlaybackState {
	public static int mediumType = 1;
	public static int selectedIndex = 0;
	public static String[] selectedFiles = null;
	public static long playbackTime = 0;

	public static void reset() {
		mediumType = 1;
		selectedIndex = 0;
		selectedFiles = null;
		playbackTime = 0;
	}
}
