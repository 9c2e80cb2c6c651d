/*
 * Thin wrappers over android.util.Log that log every message under the tag "Passport"; several
 * methods are aliases for the same level.
 */
package com.youku.usercenter.passport.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "Passport";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    /**
     * Logs at the same info level as info.
     */
    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    /**
     * Logs the stack trace with an empty message; logException and printException do the same.
     */
    public static void error(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }

    public static void printException(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }
}
