/*
 * Handles the result of requesting an SMS login code for LoginActivity. Success only shows a
 * toast. Failure goes to the activity's handler as message 0 with the result code and arg2 1; for
 * code 541 the server message is first replaced with a local string. Captcha and slider requests
 * are ignored.
 */
package com.youku.usercenter.passport.activity;

import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.util.ToastUtils;
import com.youku.usercenter.passport.result.CaptchaResult;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.SMSResult;

class SmsCaptchaCallback implements CaptchaCallback {

    final LoginActivity activity;

    SmsCaptchaCallback(LoginActivity activity) {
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
        ToastUtils.show(activity, activity.getResources().getString(R.string.passport_msg_sendsms_succeed2));
    }

    public void handleFailure(SMSResult result) {
        // Code 541 gets the app's own wording in place of the server text, and the code itself is
        // passed on unchanged.
        if (result.getResultCode() == 541) {
            result.setResultMsg(activity.getResources().getString(R.string.passport_msg_sms_error2));
        }
        // arg2 is 1 here, while login failures in LoginResultCallback use 2; otherwise the message
        // has the same shape.
        activity.handler.obtainMessage(0, result.getResultCode(), 1,
                result.getResultMsg()).sendToTarget();
    }

    public void handleCaptchaRequired(SMSResult result) {
    }

    public void handleSliderRequired(SMSResult result) {
    }
}
