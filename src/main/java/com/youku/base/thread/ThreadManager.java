/*
 * Singleton holding one Handler on the main looper for posting work to the UI thread, immediately
 * or after a delay.
 */
package com.youku.base.thread;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

    private static ThreadManager INSTANCE;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private ThreadManager() {
    }

    public static synchronized ThreadManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ThreadManager();
        }
        return INSTANCE;
    }

    public void runOnUiThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs after the current message
        // rather than inline.
        uiHandler.post(runnable);
    }

    public void runOnUiThread(Runnable runnable, long delayMillis) {
        uiHandler.postDelayed(runnable, delayMillis);
    }
}
