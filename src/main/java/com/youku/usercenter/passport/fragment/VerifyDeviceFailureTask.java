/*
 * Runs on the UI thread after a failed verification. It stops the next button's loading state so
 * taps work again, then shows the server's message as a toast.
 */
package com.youku.usercenter.passport.fragment;

import com.youku.usercenter.passport.result.LoginResult;
import com.youku.usercenter.passport.util.ToastUtils;

class VerifyDeviceFailureTask implements Runnable {

    final VerifyDeviceCallback callback;
    final LoginResult result;

    VerifyDeviceFailureTask(VerifyDeviceCallback c, LoginResult res) {
        this.callback = c;
        this.result = res;
    }

    @Override
    public void run() {
        callback.fragment.nextButton.stopLoading();
        ToastUtils.showToast(callback.fragment.getActivity(), result.getResultMsg());
    }

}
