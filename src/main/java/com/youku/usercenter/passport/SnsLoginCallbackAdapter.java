/*
 * SNSLoginCallback for SnsLoginManager in which every outcome does nothing. The generic onSuccess
 * and onFailure cast their Result to SNSLoginResult and pass it to empty typed methods. The
 * verify, risk and bind callbacks have empty bodies.
 */
package com.youku.usercenter.passport;

import com.youku.usercenter.passport.callback.SNSLoginCallback;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.SNSLoginResult;

class SnsLoginCallbackAdapter implements SNSLoginCallback {

    /**
     * Stored by the constructor; no method here reads it.
     */
    final SnsLoginManager owner;

    /**
     * 构造方法
     * @param owner
     */
    SnsLoginCallbackAdapter(SnsLoginManager owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see com.youku.usercenter.passport.callback.ICallback#onSuccess(com.youku.usercenter.passport.result.Result)
     */
    @Override
    public void onSuccess(Result result) {
        // A Result that is not an SNSLoginResult throws ClassCastException; null passes through
        // the cast.
        onSnsLoginSuccess((SNSLoginResult)result);
    }

    /**
     * Public and the class is not final, so a subclass can override this to act on a successful
     * SNS login.
     */
    public void onSnsLoginSuccess(SNSLoginResult result) {

    }

    /* (non-Javadoc)
     * @see com.youku.usercenter.passport.callback.ICallback#onFailure(com.youku.usercenter.passport.result.Result)
     */
    @Override
    public void onFailure(Result result) {
        // Same cast rule as onSuccess: a non-SNSLoginResult throws ClassCastException.
        onSnsLoginFailure((SNSLoginResult)result);
    }

    public void onSnsLoginFailure(SNSLoginResult result) {

    }

    /* (non-Javadoc)
     * @see com.youku.usercenter.passport.callback.SNSLoginCallback#onVerifyRequired(com.youku.usercenter.passport.result.SNSLoginResult)
     */
    @Override
    public void onVerifyRequired(SNSLoginResult result) {

    }

    /* (non-Javadoc)
     * @see com.youku.usercenter.passport.callback.SNSLoginCallback#onRiskIntercept(com.youku.usercenter.passport.result.SNSLoginResult)
     */
    @Override
    public void onRiskIntercept(SNSLoginResult result) {

    }

    /* (non-Javadoc)
     * @see com.youku.usercenter.passport.callback.SNSLoginCallback#onBindRequired(com.youku.usercenter.passport.result.SNSLoginResult)
     */
    @Override
    public void onBindRequired(SNSLoginResult result) {

    }
}
