/*
 * Runnable that makes LoginActivity's remindView visible; it touches a view, so it must run on the
 * UI thread.
 */
package com.youku.usercenter.passport.activity;

import android.view.View;

class LoginViewShowRunnable implements Runnable {
    final LoginActivity activity;

    LoginViewShowRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.remindView.setVisibility(View.VISIBLE);
    }
}
