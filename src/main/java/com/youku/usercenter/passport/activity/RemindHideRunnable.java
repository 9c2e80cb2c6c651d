/*
 * Last step of the remind chain: closes the popup through LoginActivity.dismissRemind, reached
 * through the parent runnables.
 */
package com.youku.usercenter.passport.activity;

class RemindHideRunnable implements Runnable {
    final RemindPopupRunnable parent;

    RemindHideRunnable(RemindPopupRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.parent.activity.dismissRemind();
    }
}
