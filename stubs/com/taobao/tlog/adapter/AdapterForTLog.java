package com.taobao.tlog.adapter;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the remote log SDK: writes to logcat and keeps each line in memory. */
public class AdapterForTLog {
    private static final List<String> lines = new ArrayList<>();

    public static void logi(String tag, String msg) {
        Log.i(tag, msg);
        synchronized (lines) {
            lines.add(tag + ": " + msg);
        }
    }
}
