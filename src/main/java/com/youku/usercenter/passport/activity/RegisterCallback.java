/*
 * Handles the four outcomes of PassportManager.register for a RegisterTask, reaching
 * RegisterActivity through task.activity. Success stores the login type and closes the screen with
 * RESULT_OK. A required image captcha goes to captchaPanel, and a required slider check starts
 * slider verification with the task's inputs. Failure goes to showError.
 */
package com.youku.usercenter.passport.activity;

import com.youku.usercenter.passport.LoginHistory;
import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.data.RegisterData;
import com.youku.usercenter.passport.result.CaptchaResult;
import com.youku.usercenter.passport.result.RegisterResult;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.util.ToastUtils;

class RegisterCallback implements CaptchaCallback {
    final RegisterTask task;

    RegisterCallback(RegisterTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Result result) {
        handleRegisterSuccess((RegisterResult) result);
    }

    @Override
    public void onCaptchaRequired(CaptchaResult result) {
        // The CaptchaResult is cast to RegisterResult, so register must deliver that subtype here;
        // onSliderRequired relies on the same cast.
        showCaptchaDialog((RegisterResult) result);
    }

    @Override
    public void onSliderRequired(CaptchaResult result) {
        showSliderCaptcha((RegisterResult) result);
    }

    @Override
    public void onFailure(Result result) {
        handleRegisterFailure((RegisterResult) result);
    }

    public void showCaptchaDialog(RegisterResult result) {
        task.activity.captchaPanel.showCaptcha(
                result.mCaptchaKey,
                result.mCaptchaData,
                result.mCaptchaExpireTime);
    }

    public void showSliderCaptcha(RegisterResult result) {
        // slideSessionId is not passed on. VerifyCallback takes these same five values and, on
        // result 1, adds a session ID for doRegister.
        task.activity.startSliderVerify(
                task.passport,
                task.mobileCode,
                task.password,
                task.captchaCode,
                task.captchaKey
        );
    }

    public void handleRegisterSuccess(RegisterResult result) {
        ToastUtils.showToast(task.activity, result.getResultMsg());
        // The mobile registration type is recorded before the screen closes with RESULT_OK.
        LoginHistory.getInstance(task.activity).saveLoginType(RegisterData.REGISTER_MOBILE);
        task.activity.setResult(BaseActivity.RESULT_OK);
        task.activity.finish();
    }

    public void handleRegisterFailure(RegisterResult result) {
        task.activity.showError(result.getResultCode(), result.getResultMsg());
    }
}
