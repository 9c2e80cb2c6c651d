/*
 * Finds the current process name and whether the platform config says a navigation bar is shown.
 */
package com.youku.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Process;

public class DeviceUtil {

    public static String getCurrentProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            // Matches this process's pid against the running app processes; returns null when the
            // list is unavailable or has no match.
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // Reads the platform bool config_showNavigationBar; a missing resource (id 0) counts as no
        // bar.
        return id > 0 && resources.getBoolean(id);
    }
}
