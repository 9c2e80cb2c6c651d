/*
 * Reacts to the SMS-code request made during registration. Success always shows a toast; in
 * register mode 0 it also posts UpdateUiRunnable to reveal code entry. Failure stops the step
 * view's loading and shows the server's error. Captcha and slider requests are ignored.
 */
package com.youku.usercenter.passport.activity;

import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.util.ToastUtils;
import com.youku.usercenter.passport.result.CaptchaResult;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.SMSResult;

class RegisterSmsCallback implements CaptchaCallback {

    final RegisterActivity activity;

    RegisterSmsCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result result) {
        handleSuccess((SMSResult) result);
    }

    @Override
    public void onFailure(Result result) {
        handleFailure((SMSResult) result);

    }

    @Override
    public void onCaptchaRequired(CaptchaResult result) {
        handleCaptchaRequired((SMSResult) result);

    }

    @Override
    public void onSliderRequired(CaptchaResult result) {
        handleSliderRequired((SMSResult) result);
    }

    public void handleSuccess(SMSResult result) {
        // Only register mode 0 switches the step view to code entry; other modes get just the
        // toast.
        if (activity.registerMode == 0) {
            // Step view changes go through runOnUiThread, while the toast below is shown directly.
            activity.runOnUiThread(new UpdateUiRunnable(RegisterSmsCallback.this));
        }
        ToastUtils.show(activity, activity.getResources().getString(R.string.passport_msg_sendsms_succeed));
    }

    public void handleFailure(SMSResult result) {
        // Loading is hidden only on failure; on success the step view is handed to code entry
        // instead.
        activity.stepView.hideLoading();
        activity.showError(result.getResultCode(), result.getResultMsg());
    }

    public void handleCaptchaRequired(SMSResult result) {
    }

    public void handleSliderRequired(SMSResult result) {
    }

}
