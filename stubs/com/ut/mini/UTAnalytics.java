package com.ut.mini;

import android.app.Application;

/** Stand-in for the user-tracking SDK's entry: keeps the app, its settings and the account it is told of, in memory. */
public class UTAnalytics {
    private static final UTAnalytics instance = new UTAnalytics();

    private final UTTracker defaultTracker = new UTTracker();
    private Application application;
    private IUTApplication utApplication;
    private boolean autoPageTrack = true;
    private String userNick;
    private String userId;

    public static UTAnalytics getInstance() {
        return instance;
    }

    public void setAppApplicationInstance(Application application, IUTApplication utApplication) {
        this.application = application;
        this.utApplication = utApplication;
    }

    public void turnOffAutoPageTrack() {
        autoPageTrack = false;
    }

    public void userRegister(String userNick) {
        this.userNick = userNick;
    }

    public void updateUserAccount(String userNick, String userId) {
        this.userNick = userNick;
        this.userId = userId;
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }
}
