/*
 * Receives the outcome of AuthActivity's QR authorization request and shows the result message as
 * a toast in both cases.
 */
package com.youku.usercenter.passport.activity;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.result.QRAuthResult;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.util.ToastUtils;

class QrAuthCallback implements ICallback {
    final AuthActivity activity;

    QrAuthCallback(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result result) {
        handleAuthSuccess((QRAuthResult) result);
    }

    @Override
    public void onFailure(Result result) {
        handleAuthFailure((QRAuthResult) result);
    }

    public void handleAuthSuccess(QRAuthResult result) {
        ToastUtils.showToast(activity, result.getResultMsg());
        // RESULT_OK is set before finish so the caller receives it.
        activity.setResult(BaseActivity.RESULT_OK);
        activity.finish();
    }

    public void handleAuthFailure(QRAuthResult result) {
        ToastUtils.showToast(activity, result.getResultMsg());
        // The failure path does not finish. It returns control to the UI thread through
        // AuthExpireRunnable, which stops the loading and shows the error state.
        activity.runOnUiThread(
                new AuthExpireRunnable(this)
        );
    }
}
