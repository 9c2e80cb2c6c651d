/*
 * Handles the answer to the check on whether a passport already exists, on the registration
 * screen. A free passport moves registration forward. A locked or cancelled account shows a fixed
 * error with its own code. Any other existing account gets a dialog on the UI thread offering SMS
 * login instead. Failures show the server's code and message, and captcha or slider requests are
 * accepted but do nothing.
 */
package com.youku.usercenter.passport.activity;

import android.text.TextUtils;

import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.result.CaptchaResult;
import com.youku.usercenter.passport.result.PassportExistResult;
import com.youku.usercenter.passport.result.Result;

class PassportExistCallback implements CaptchaCallback {

    final RegisterActivity activity;

    PassportExistCallback(RegisterActivity acvity) {
        this.activity = acvity;
    }

    @Override
    public void onSuccess(Result result) {
        handleSuccess((PassportExistResult) result);
    }

    @Override
    public void onFailure(Result result) {
        handleFailure((PassportExistResult) result);

    }

    @Override
    public void onCaptchaRequired(CaptchaResult result) {
        handleCaptchaRequired((PassportExistResult) result);

    }

    @Override
    public void onSliderRequired(CaptchaResult result) {
        handleSliderRequired((PassportExistResult) result);
    }

    public void handleSuccess(PassportExistResult result) {
        // Only an unused passport lets registration continue. The step view's loading is hidden
        // for every outcome.
        activity.stepView.hideLoading();
        if (!result.mPassportExist) {
            activity.onPassportAvailable();
        } else if (TextUtils.equals(result.mPassportStatus, "D")) {
            // status "D": account locked
            activity.showError(590, "该示例视频账号存在风险，暂被锁定，请稍后再尝试登录。如有疑问，请联系客服4000000000。");
        } else if (TextUtils.equals(result.mPassportStatus, "C")) {
            // status "C": account cancelled
            activity.showError(644, "该示例视频账号已被注销。如有疑问，请联系客服4000000000。");
        } else {
            // The guide dialog is posted with runOnUiThread. The runnable keeps this callback so
            // it can reach the activity.
            activity.runOnUiThread(new ShowRegisterGuideRunnable(PassportExistCallback.this));
        }
    }

    public void handleFailure(PassportExistResult result) {
        // Unlike success, failure does not hide the step view's loading here.
        activity.showError(result.getResultCode(), result.getResultMsg());
    }

    /**
     * Empty, so a captcha or slider request causes no visible change.
     */
    public void handleCaptchaRequired(PassportExistResult result) {
    }

    public void handleSliderRequired(PassportExistResult result) {
    }

}
