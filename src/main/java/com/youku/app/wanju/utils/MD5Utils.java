/*
 * Passes the string to MD5Util.getMD5Str and returns its result unchanged.
 */
package com.youku.app.wanju.utils;

import com.youku.base.security.MD5Util;

public class MD5Utils {

    public static String md5Hex(String str) {
        return MD5Util.getMD5Str(str);
    }
}
