/*
 * Defines a class that cannot be instantiated and whose static init accepts settings and does
 * nothing.
 */
package com.youku.crash;

import android.content.Context;

public class CrashManager {
    private CrashManager() {

    }

    public static void init(Context applicationContex, boolean isDebug, String appId, String appKey, String channel) {

    }

}
