/*
 * First step of the remind chain: waits 200 ms on activity.handler, then runs RemindPopupRunnable
 * with this runnable as its parent.
 */
package com.youku.usercenter.passport.activity;

class RemindShowRunnable implements Runnable {
    final LoginActivity activity;
    final String message;

    RemindShowRunnable(LoginActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.handler.postDelayed(
                new RemindPopupRunnable(this),
                200L);
    }
}
