/*
 * Switches the registration step view to SMS-code entry: it shows the code field, starts the
 * countdown, moves focus there, then notifies the activity.
 */
package com.youku.usercenter.passport.activity;

class UpdateUiRunnable implements Runnable {

    final RegisterSmsCallback parent;

    UpdateUiRunnable(RegisterSmsCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        parent.activity.stepView.showCodeInput();
        parent.activity.stepView.startCountDown();
        parent.activity.stepView.requestCodeFocus();
        // The activity is notified last, after the step view is ready for input.
        parent.activity.onSmsCodeSent();
    }
}
