/*
 * Handles the result of the SMS code request sent by BindMobileFragment2, casting every result to
 * SMSResult. Success shows a fixed sent message; failure resets the countdown so the user can
 * retry at once and shows the error through the fragment. Captcha and slider requests get at most
 * a log line, and in both cases the countdown keeps running.
 */
package com.youku.usercenter.passport.fragment;

import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.util.ToastUtils;
import com.youku.usercenter.passport.result.CaptchaResult;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.SMSResult;

/**
 * send sms callback
 * 
 */
class SmsCallback implements CaptchaCallback {

    final BindMobileFragment2 fragment;

    SmsCallback(BindMobileFragment2 fragment) {
        this.fragment = fragment;
    }

    public void handleFailure(SMSResult result) {
        // Reset before the error is posted so the send button is available again by the time the
        // message appears.
        fragment.smsButton.resetCounting();
        fragment.showError(result.getResultCode(), result.getResultMsg());
    }

    public void handleSuccess(SMSResult result) {
        String smsSend = fragment.getResources().getString(R.string.passport_msg_sendsms_succeed);
        ToastUtils.showToast(fragment.getActivity(), smsSend);
    }

    public void handleCaptchaRequired(SMSResult result) {
        LogUtils.logError("Unexpected Captcha Required in add device SMS");
    }

    public void handleSliderRequired(SMSResult result) {
    }

    @Override
    public void onCaptchaRequired(CaptchaResult result) {
        handleCaptchaRequired((SMSResult) result);
    }

    @Override
    public void onFailure(Result result) {
        handleFailure((SMSResult) result);
    }

    @Override
    public void onSliderRequired(CaptchaResult result) {
        handleSliderRequired((SMSResult) result);
    }

    @Override
    public void onSuccess(Result result) {
        handleSuccess((SMSResult) result);
    }

}
