/*
 * Passes the sendSMS outcome for device verification to SecurityDeviceFragment. Success shows a
 * toast. Failure resets the countdown so the user can ask for a new code, then hands the code and
 * message to showError. A slider request is ignored, and a captcha request is only logged.
 */
package com.youku.usercenter.passport.fragment;

import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.result.CaptchaResult;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.SMSResult;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.util.ToastUtils;

class SmsCallback2 implements CaptchaCallback {

    final SecurityDeviceFragment fragment;

    SmsCallback2(SecurityDeviceFragment fragement) {
        this.fragment = fragement;
    }

    public void onSmsSent(SMSResult result) {
        ToastUtils.showToast(fragment.getActivity(),
                fragment.getResources().getString(R.string.passport_msg_sendsms_succeed));
    }

    public void onSmsFailed(SMSResult result) {
        // Resetting first makes the get-code button usable again before the error is shown.
        fragment.getSmsButton.reset();
        fragment.showError(result.getResultCode(),
                result.getResultMsg());
    }

    public void onUnexpectedCaptcha(SMSResult result) {
        // should never get here
        LogUtils.logError("Unexpected Captcha Required in Verify device SMS");
    }

    public void onSliderHandled(SMSResult result) {
    }

    @Override
    public void onFailure(Result result) {
        onSmsFailed((SMSResult) result);
    }

    @Override
    public void onSuccess(Result result) {
        onSmsSent((SMSResult) result);
    }

    @Override
    public void onSliderRequired(CaptchaResult result) {
        // Expects the CaptchaResult to also be an SMSResult; any other subtype fails the cast.
        onSliderHandled((SMSResult) result);
    }

    @Override
    public void onCaptchaRequired(CaptchaResult result) {
        // A captcha request is only logged; the countdown keeps running and the user sees no
        // message.
        onUnexpectedCaptcha((SMSResult) result);
    }

}
