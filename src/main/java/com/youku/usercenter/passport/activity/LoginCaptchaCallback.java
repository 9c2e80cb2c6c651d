/*
 * Forwards a captcha request's outcome to LoginActivity. Success stores the captcha on the
 * activity, and both outcomes are reported as messages to activity.handler.
 */
package com.youku.usercenter.passport.activity;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.result.CaptchaResult;
import com.youku.usercenter.passport.result.Result;

class LoginCaptchaCallback implements ICallback {
    final LoginActivity activity;

    LoginCaptchaCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result result) {
        handleCaptchaSuccess((CaptchaResult) result);
    }

    @Override
    public void onFailure(Result result) {
        handleCaptchaFailure((CaptchaResult) result);
    }

    public void handleCaptchaSuccess(CaptchaResult result) {
        // The fields are written before the message is sent, so the handler sees the new key and
        // data when it handles message 3. That message's obj is the expiry time as a Long.
        activity.captchaReady = true;
        activity.captchaKey = result.mCaptchaKey;
        activity.captchaData = result.mCaptchaData;
        activity.handler.obtainMessage(
                3,
                Long.valueOf(result.mCaptchaExpireTime))
                .sendToTarget();
    }

    public void handleCaptchaFailure(CaptchaResult result) {
        // arg1 carries the result code and obj the message text; arg2 is 4 here, while
        // SnsLoginCallback sends 3 under the same what value.
        activity.handler.obtainMessage(
                0,
                result.getResultCode(),
                4,
                result.getResultMsg()).sendToTarget();
    }
}
