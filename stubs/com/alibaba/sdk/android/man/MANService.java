package com.alibaba.sdk.android.man;

/** Stand-in for the mobile analytics SDK's service. */
public class MANService {
    private final MANAnalytics analytics = new MANAnalytics();

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
