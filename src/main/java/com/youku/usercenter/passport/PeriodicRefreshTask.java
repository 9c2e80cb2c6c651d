/*
 * Timer task that, each time it fires, asks its RefreshScheduler to refresh the account token
 * through refreshSToken.
 */
package com.youku.usercenter.passport;

import java.util.TimerTask;

class PeriodicRefreshTask extends TimerTask {

    final RefreshScheduler scheduler;

    PeriodicRefreshTask(RefreshScheduler scheduler) {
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
