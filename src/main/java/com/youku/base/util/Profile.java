/*
 * Process-wide static settings; mContext must be set before NetUtil or PreferencesUtil use it.
 */
package com.youku.base.util;

import android.content.Context;

public class Profile {

    public static boolean DEBUG = false;

    public static String GUID;

    public static Context mContext;
}
