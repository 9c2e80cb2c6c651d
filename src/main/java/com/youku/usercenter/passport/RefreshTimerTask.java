/*
 * Timer task that calls its RefreshScheduler's refreshSToken each time it runs, the same work
 * PeriodicRefreshTask does.
 */
package com.youku.usercenter.passport;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {

    final RefreshScheduler scheduler;

    RefreshTimerTask(RefreshScheduler scheduler) {
        this.scheduler = scheduler;
    }

    /* (non-Javadoc)
     * @see java.util.TimerTask#run()
     */
    @Override
    public void run() {
        scheduler.refreshSToken();
    }
}
