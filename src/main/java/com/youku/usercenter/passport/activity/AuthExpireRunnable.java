/*
 * Runs on the UI thread after a failed QR authorization: it clears the confirm button's loading
 * state and shows the error state.
 */
package com.youku.usercenter.passport.activity;

class AuthExpireRunnable implements Runnable {
    final QrAuthCallback callback;

    AuthExpireRunnable(QrAuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.confirmButton.stopLoading();
        callback.activity.showState(AuthActivity.QRCODE_STATE_ERROR);
    }
}
