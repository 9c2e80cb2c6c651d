package com.alibaba.sdk.android.man;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the mobile analytics SDK's tracker: records each hit it is sent, in memory. */
public class MANTracker {
    private final List<Map<String, String>> sent = new ArrayList<>();

    public synchronized void send(Map<String, String> hit) {
        sent.add(hit);
    }
}
