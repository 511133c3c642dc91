/*
 * Writes debug messages to the Android log under a single tag.
 */
package com.jalreto.elearning.util;

import android.util.Log;

/**
 * 调试日志
 */
public class Tank {

	private static final String TAG = "elearning";

	public static void Debug(String msg) {
		// String.valueOf logs a null message as "null" instead of failing.
		Log.d(TAG, String.valueOf(msg));
	}
}
