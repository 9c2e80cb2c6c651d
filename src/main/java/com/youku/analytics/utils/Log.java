/*
 * Writes analytics messages to the Android log, all under one shared tag.
 */
package com.youku.analytics.utils;

public class Log {
	private static final String TAG = "Analytics";

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}
}
