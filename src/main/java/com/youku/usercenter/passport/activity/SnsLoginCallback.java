/*
 * Handles each outcome of a social-network login for LoginActivity. Verification, binding, risk
 * interception and failure are posted to activity.handler as messages, carrying the result, a URL,
 * or a code and message. Only success is handled here directly: it stores the login type and
 * finishes with RESULT_OK, and may first open a risk page in MiscActivity.
 */
package com.youku.usercenter.passport.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.youku.usercenter.passport.LoginHistory;
import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.callback.SNSLoginCallback;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.SNSLoginResult;
import com.youku.usercenter.passport.util.ToastUtils;

class SnsLoginCallback implements SNSLoginCallback {
    final LoginActivity activity;

    SnsLoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result result) {
        handleLoginSuccess((SNSLoginResult) result);
    }

    @Override
    public void onFailure(Result result) {
        handleLoginFailure((SNSLoginResult) result);
    }

    @Override
    public void onVerifyRequired(SNSLoginResult result) {
        // Message 2 carries the whole result for a required verification; onBindRequired uses
        // message 1 the same way.
        activity.handler.obtainMessage(
                2,
                result).sendToTarget();
    }

    @Override
    public void onBindRequired(SNSLoginResult result) {
        activity.handler.obtainMessage(
                1,
                result).sendToTarget();
    }

    @Override
    public void onRiskIntercept(SNSLoginResult result) {
        // With an interceptor URL, message 7 carries it. Otherwise the intercept is reported like
        // a failure, with arg2 set to 3.
        if (!TextUtils.isEmpty(result.mRiskUserInterceptorUrl)) {
            activity.handler.obtainMessage(
                    7,
                    result.mRiskUserInterceptorUrl).sendToTarget();
        } else {
            activity.handler.obtainMessage(
                    0,
                    result.getResultCode(),
                    3,
                    result.getResultMsg()).sendToTarget();
        }
    }

    public void handleLoginSuccess(SNSLoginResult result) {
        ToastUtils.showToast(activity, result.getResultMsg());
        // lastLoginType is saved and RESULT_OK is set before any finish call, so the caller
        // receives it on every success path.
        LoginHistory.getInstance(activity).saveLoginType(activity.lastLoginType);
        activity.setResult(BaseActivity.RESULT_OK);
        // Only risk codes 320 and 321 with a non-empty URL open MiscActivity as a webview of that
        // URL; every other success just finishes.
        if (result.mRiskErrorCode == 320
                || result.mRiskErrorCode == 321) {
            if (!TextUtils.isEmpty(result.mRiskUserInterceptorUrl)) {
                Intent intent = new Intent();
                intent.setClass(activity, MiscActivity.class);
                intent.putExtra("type", "webview");
                intent.putExtra("url", result.mRiskUserInterceptorUrl);
                activity.startActivity(intent);
                activity.finish();
                // Animations with these names in the host package take precedence; getIdentifier
                // returns 0 when one is absent, which falls back to the library's R.anim.
                // overridePendingTransition follows startActivity and finish so it applies to this
                // transition.
                int enter = activity.getResources().getIdentifier("passport_slide_in_right", "anim", activity.getPackageName());
                int exit = activity.getResources().getIdentifier("passport_stay_out", "anim", activity.getPackageName());
                activity.overridePendingTransition(
                        enter == 0 ? R.anim.passport_slide_in_right : enter,
                        exit == 0 ? R.anim.passport_stay_out : exit);
            } else {
                activity.finish();
            }
        } else {
            activity.finish();
        }
    }

    public void handleLoginFailure(SNSLoginResult result) {
        activity.handler.obtainMessage(
                0,
                result.getResultCode(),
                3,
                result.getResultMsg()).sendToTarget();
    }

}
