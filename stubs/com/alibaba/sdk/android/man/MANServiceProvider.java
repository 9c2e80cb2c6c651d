package com.alibaba.sdk.android.man;

/** Stand-in for the mobile analytics SDK's service lookup. */
public class MANServiceProvider {
    private static final MANService service = new MANService();

    public static MANService getService() {
        return service;
    }
}
