package com.ut.mini;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the user-tracking SDK's entry: keeps the app, its settings and the account it is told of, in memory.
 * Unless turned off, each activity the app shows is tracked as a page; unless the app disables it, an uncaught
 * exception is sent to the tracker as a crash report (event 1) before the handler that was there takes it.
 */
public class UTAnalytics {
    private static final UTAnalytics instance = new UTAnalytics();

    private final UTTracker defaultTracker = new UTTracker();
    private Application application;
    private IUTApplication utApplication;
    private boolean autoPageTrack = true;
    private boolean crashHandlerInstalled;
    private String userNick;
    private String userId;

    public static UTAnalytics getInstance() {
        return instance;
    }

    public void setAppApplicationInstance(Application application, IUTApplication utApplication) {
        this.application = application;
        this.utApplication = utApplication;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                if (autoPageTrack) {
                    defaultTracker.pageAppear(activity);
                }
            }

            public void onActivityPaused(Activity activity) {
                defaultTracker.pageDisAppear(activity);
            }

            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
        if (!crashHandlerInstalled && !utApplication.isUTCrashHandlerDisable()) {
            crashHandlerInstalled = true;
            final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread thread, Throwable e) {
                    if (!UTAnalytics.this.utApplication.isUTCrashHandlerDisable()) {
                        StringWriter trace = new StringWriter();
                        e.printStackTrace(new PrintWriter(trace));
                        Map<String, String> hit = new HashMap<>();
                        hit.put("event_id", "1");
                        hit.put("arg1", e.getClass().getName());
                        hit.put("arg2", trace.toString());
                        hit.put("thread", thread.getName());
                        hit.put("app_version", UTAnalytics.this.utApplication.getUTAppVersion());
                        hit.put("channel", UTAnalytics.this.utApplication.getUTChannel());
                        defaultTracker.send(hit);
                    }
                    if (next != null) {
                        next.uncaughtException(thread, e);
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        }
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
