package com.youku.usercenter.passport.util;

import java.security.MessageDigest;

public class HashUtils {

    /**
     * MD5 of the UTF-8 text as hex, upper case when asked; null when the text is null.
     */
    public static String digest(String text, boolean upperCase) throws Exception {
        if (text == null) {
            return null;
        }
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
