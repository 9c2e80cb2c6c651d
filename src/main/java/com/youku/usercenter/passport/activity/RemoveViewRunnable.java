/*
 * Detaches the activity's step view from its container and resets it. It is reached through
 * StepViewExitListener.
 */
package com.youku.usercenter.passport.activity;

class RemoveViewRunnable implements Runnable {

    final StepViewExitListener parent;

    RemoveViewRunnable(final StepViewExitListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.container.removeView(parent.activity.stepView);
        // The view is reset after removal, so it starts clean if it is added again.
        parent.activity.stepView.reset();
    }
}
