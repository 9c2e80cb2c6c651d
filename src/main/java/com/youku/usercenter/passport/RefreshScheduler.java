/*
 * Schedules a repeating account token refresh on a java.util.Timer, which runs it on the timer's
 * own background thread. startRefresh replaces any running schedule, and stopRefresh cancels it.
 */
package com.youku.usercenter.passport;

import android.content.Context;

import com.youku.usercenter.passport.util.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RefreshScheduler {

    private Timer timer;

    private TimerTask task = new RefreshTimerTask(this);

    /**
     * 构造方法.
     * @param context 上下文
     */
    public RefreshScheduler(Context context) {

    }

    /**
     * 开始时间任务.
     */
    public void startRefresh() {

        // A cancelled Timer or TimerTask cannot be scheduled again, so both are cancelled here and
        // recreated below.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        if (task != null) {
            task.cancel();
        }

        timer = new Timer();

        task = new PeriodicRefreshTask(this);

        // 1200000 ms is 20 minutes: the first refresh comes 20 minutes after this call, then one
        // follows every 20 minutes.
        timer.schedule(task, 1200000L, 1200000L);
    }

    /**
     * 停止定时任务.
     */
    public void stopRefresh() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        if (task != null) {
            task.cancel();
        }

        // Nulling both makes a later stopRefresh do nothing and lets startRefresh begin from
        // scratch.
        timer = null;
        task = null;
    }

    /**
     * 刷新STOKEN操作
     */
    public void refreshSToken() {
        LogUtils.debug("refreshSToken task excute!");

        // Runs on the Timer thread, not on the thread that called startRefresh.
        PassportManager.getInstance().getAccount().refreshToken();
    }
}
