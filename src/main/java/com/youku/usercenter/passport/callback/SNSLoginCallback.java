/*
 * A third-party login callback with no captcha outcomes: beyond success and failure, it reports
 * verify-required, risk-intercept and bind-required, each with an SNSLoginResult whatever T is.
 */
package com.youku.usercenter.passport.callback;

import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.SNSLoginResult;

public interface SNSLoginCallback<T extends Result> extends ICallback<T> {

    void onVerifyRequired(SNSLoginResult result);

    void onRiskIntercept(SNSLoginResult result);

    void onBindRequired(SNSLoginResult result);
}
