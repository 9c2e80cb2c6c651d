/*
 * Routes the outcome of a login request started by LoginTask back into LoginActivity. Most
 * outcomes become messages on the activity's handler, so the activity reacts on that handler's
 * thread. Success is handled directly: it shows a toast, records the login type, sets RESULT_OK
 * and finishes, with a webview detour for risk codes. Captcha state is written onto the activity's
 * fields so the next LoginTask can include it. Slider requests reopen slide verification with the
 * credentials this task held.
 */
package com.youku.usercenter.passport.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.youku.usercenter.passport.LoginHistory;
import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.callback.LoginCallback;
import com.youku.usercenter.passport.util.ToastUtils;
import com.youku.usercenter.passport.result.CaptchaResult;
import com.youku.usercenter.passport.result.LoginResult;
import com.youku.usercenter.passport.result.Result;

class LoginResultCallback implements LoginCallback {

    /**
     * The task supplies both the activity and the credentials that are reused when a slider retry
     * is needed.
     */
    final LoginTask task;

    LoginResultCallback(LoginTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Result result) {
        handleSuccess((LoginResult) result);
    }

    @Override
    public void onFailure(Result result) {
        handleFailure((LoginResult) result);
    }

    @Override
    public void onCaptchaRequired(CaptchaResult result) {
        handleCaptchaRequired((LoginResult)result);
    }

    @Override
    public void onSliderRequired(CaptchaResult result) {
        retryLogin(((LoginResult) result));
    }

    @Override
    public void onVerifyRequired(LoginResult result) {
        // Verification is forwarded as handler message 2, with the whole result as the message
        // object.
        task.activity.handler.obtainMessage(2, result).sendToTarget();
    }

    @Override
    public void onRiskIntercept(LoginResult result) {
        if (!TextUtils.isEmpty(result.mRiskUserInterceptorUrl)) {
            task.activity.handler.obtainMessage(7, result.mRiskUserInterceptorUrl).sendToTarget();
        } else {
            // Without an interceptor URL, the risk case uses the same message shape as an ordinary
            // failure: what 0, arg1 the result code, arg2 2, obj the message.
            task.activity.handler.obtainMessage(0, result.getResultCode(), 2, result.getResultMsg()).sendToTarget();
        }
    }

    public void retryLogin(final LoginResult result) {
        // Reopens slide verification with the task's original passport, password, SMS code and
        // captcha code.
        task.activity.showSlideVerify(task.passport, task.password, task.smsCode, task.captchaCode);
    }

    public void handleCaptchaRequired(LoginResult result) {
        // a captcha only applies to password login
        if (task.activity.loginMode == 0) {
            task.activity.needCaptcha = true;
            task.activity.captchaKey = result.mCaptchaKey;
            task.activity.captchaData = result.mCaptchaData;
            // The captcha fields are set before the message is sent, so they are in place when the
            // handler runs. The expiry time is boxed into a Long as the message object.
            task.activity.handler.obtainMessage(3, Long.valueOf(result.mCaptchaExpireTime)).sendToTarget();
        }
    }

    public void handleSuccess(LoginResult result) {
        ToastUtils.show(task.activity, result.getResultMsg());
        // Saves loginType, which LoginTask.doLogin set before the request, so the history records
        // which mode succeeded.
        LoginHistory.getInstance(task.activity).saveLoginType(task.activity.loginType);
        task.activity.setResult(Activity.RESULT_OK);

        // risk codes 320 and 321 may come with an interceptor page to open
        if (result.mRiskErrorCode == 320 || result.mRiskErrorCode == 321) {
            if (!TextUtils.isEmpty(result.mRiskUserInterceptorUrl)) {
                Intent intent = new Intent();
                intent.setClass(task.activity, MiscActivity.class);
                intent.putExtra("type", "webview");
                intent.putExtra("url", result.mRiskUserInterceptorUrl);
                task.activity.startActivity(intent);
                task.activity.finish();

                // Looks up the animations by name at runtime first. When the lookup returns 0, it
                // falls back to the library's compiled resource IDs.
                int enter = task.activity.getResources().getIdentifier("passport_slide_in_right", "anim", task.activity.getPackageName());
                int exit = task.activity.getResources().getIdentifier("passport_stay_out", "anim", task.activity.getPackageName());
                if (enter == 0) {
                    enter = R.anim.passport_slide_in_right;
                }
                if (exit == 0) {
                    exit = R.anim.passport_stay_out;
                }
                // Called right after startActivity and finish, so it applies to this transition.
                task.activity.overridePendingTransition(enter, exit);
            } else {
                task.activity.finish();
            }
        } else {
            task.activity.finish();
        }
    }

    public void handleFailure(LoginResult result) {
        task.activity.handler.obtainMessage(0, result.getResultCode(), 2, result.getResultMsg()).sendToTarget();
    }

}
