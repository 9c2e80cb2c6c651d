package com.ut.mini.internal;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the user-tracking SDK's real-time debug switch: keeps the debug settings it is given. */
public class UTTeamWork {
    private static final UTTeamWork instance = new UTTeamWork();

    private Map<String, String> realTimeDebug;

    public static UTTeamWork getInstance() {
        return instance;
    }

    public synchronized void turnOnRealTimeDebug(Map<String, String> params) {
        realTimeDebug = new HashMap<>(params);
    }
}
