package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

/** Stand-in for the mobile analytics SDK's analytics: keeps its settings and the account it is told of, in memory. */
public class MANAnalytics {
    private final MANTracker defaultTracker = new MANTracker();
    private Application application;
    private String channel;
    private boolean debug;
    private String userNick;
    private String userId;

    public void init(Application application, Context context) {
        this.application = application;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void turnOnDebug() {
        debug = true;
    }

    public void userRegister(String userNick) {
        this.userNick = userNick;
    }

    public void updateUserAccount(String userNick, String userId) {
        this.userNick = userNick;
        this.userId = userId;
    }

    public MANTracker getDefaultTracker() {
        return defaultTracker;
    }
}
