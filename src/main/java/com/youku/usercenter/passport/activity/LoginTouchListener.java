/*
 * Touch listener that hides LoginActivity's soft keyboard on every touch.
 */
package com.youku.usercenter.passport.activity;

import android.view.MotionEvent;
import android.view.View;

import com.youku.usercenter.passport.util.ToastUtils;

class LoginTouchListener implements View.OnTouchListener {
    final LoginActivity activity;

    LoginTouchListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ToastUtils.hideSoftInput(activity);
        // Returning true consumes every touch, so the view's own touch handling, including clicks,
        // never runs.
        return true;
    }
}
