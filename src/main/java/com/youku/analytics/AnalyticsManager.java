/*
 * Lazily creates one AliUTAnalyticsImpl with double-checked locking, and volatile publishes the
 * built instance to all threads; getInstance does not call init.
 */
package com.youku.analytics;

/**
 * Title ：通用工具<br>
 */
public class AnalyticsManager {

    private static volatile IAnalytics sInstance;

    private AnalyticsManager() {
    }

    public static IAnalytics getInstance() {
        if (sInstance == null) {
            synchronized (AnalyticsManager.class) {
                if (sInstance == null) {
                    sInstance = new AliUTAnalyticsImpl();
                }
            }
        }
        return sInstance;
    }

}
