/*
 * Handles a captcha request for RegisterActivity.CaptchaView. Success shows the new key, data and
 * expiry in the view; failure reports the result code and message through the activity's
 * showError.
 */
package com.youku.usercenter.passport.activity;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.result.CaptchaResult;
import com.youku.usercenter.passport.result.Result;

class RegisterCaptchaCallback implements ICallback {
    final RegisterActivity.CaptchaView captchaView;

    RegisterCaptchaCallback(RegisterActivity.CaptchaView captchaView) {
        this.captchaView = captchaView;
    }

    @Override
    public void onSuccess(Result result) {
        applyCaptcha((CaptchaResult) result);
    }

    @Override
    public void onFailure(Result result) {
        showCaptchaError((CaptchaResult) result);
    }

    public void applyCaptcha(CaptchaResult result) {
        captchaView.showCaptcha(
                result.mCaptchaKey,
                result.mCaptchaData,
                result.mCaptchaExpireTime);
    }

    /**
     * A failure does not touch the captcha view itself; only showError reacts.
     */
    public void showCaptchaError(CaptchaResult result) {
        captchaView.activity.showError(result.getResultCode(), result.getResultMsg());
    }

}
