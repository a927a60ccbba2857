package com.dralatec.highway.lite;

import android.util.Log;

/**
 * Writes the library's messages to the Android log, under the tag each caller gives.
 */
public class Logger {

	/**
	 * Logs a debug message
	 */
	public static void debug(String tag, String message) {
		// Passes tag and message straight to Android's log, with no filtering.
		Log.d(tag, message);
	}

	/**
	 * Logs an error message
	 */
	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
