/*
 * Keeps a process-wide time stamp whose sentinel value marks it as not yet set, and passes MD5
 * hashing to the base library.
 */
package com.baseproject.utils;

import com.youku.base.security.MD5Util;

public class Util {

    private static final long INVALID_TIME_STAMP = -7L;

    public static long TIME_STAMP = INVALID_TIME_STAMP;

    public static boolean isTimeStampValid() {
        // TIME_STAMP is public and starts at the sentinel, so this stays false until some caller
        // writes a different value.
        return TIME_STAMP != INVALID_TIME_STAMP;
    }

    public static String md5(String str) {
        return MD5Util.getMD5Str(str);
    }
}
