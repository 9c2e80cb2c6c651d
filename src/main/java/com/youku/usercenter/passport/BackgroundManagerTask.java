/*
 * Task whose background work is a single call to the passport manager's runBackgroundTask; it
 * produces no result string.
 */
package com.youku.usercenter.passport;

import android.content.Context;

import com.youku.usercenter.passport.task.ConfigTask;

class BackgroundManagerTask extends ConfigTask {

    final PassportManager manager;

    /**
     * 构造方法
     * @param manager
     * @param context
     */
    BackgroundManagerTask(PassportManager manager, Context context) {
        super(context);

        this.manager = manager;
    }

    protected String runTask(String... params) {

        manager.runBackgroundTask();

        return null;
    }

    @Override
    protected String doInBackground(String... params) {
        // Delegates to runTask, which ignores params and always returns null.
        return runTask((String[]) params);
    }
}
