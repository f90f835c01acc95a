package org.syvilor.common;

import android.os.Environment;

import java.util.ArrayList;

public class Constant {

	/* The player's queue: track URLs and their titles, index for index */
	public static ArrayList<String> SONG = new ArrayList<String>();
	public static ArrayList<String> SONG_TITLE = new ArrayList<String>();

	/* Download folders on external storage; each path ends in "/" */
	public static class PATH {
		public static final String SD_CARD_SVG = Environment.getExternalStorageDirectory() + "/SVG/";
		public static final String SD_CARD_PDF = SD_CARD_SVG + "PDF/";
		public static final String SD_CARD_PHOTOS = SD_CARD_SVG + "Photos/";
		public static final String SD_CARD_RINGTONE = SD_CARD_SVG + "Ringtone/";
		public static final String SD_CARD_PLAYLIST = SD_CARD_SVG + "Playlist/";
	}
}
