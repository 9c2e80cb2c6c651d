/*
 * Decodes with Android's DEFAULT flags; malformed input throws IllegalArgumentException.
 */
package com.youku.base.security;

public class Base64 {

    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
