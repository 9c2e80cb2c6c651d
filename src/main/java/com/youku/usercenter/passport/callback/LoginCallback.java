/*
 * Adds the verify-required and risk-intercept outcomes to the captcha callback, each given a
 * LoginResult rather than T.
 */
package com.youku.usercenter.passport.callback;

import com.youku.usercenter.passport.result.LoginResult;
import com.youku.usercenter.passport.result.Result;

public interface LoginCallback<T extends Result> extends CaptchaCallback<T> {

    void onVerifyRequired(LoginResult result);

    void onRiskIntercept(LoginResult result);
}
