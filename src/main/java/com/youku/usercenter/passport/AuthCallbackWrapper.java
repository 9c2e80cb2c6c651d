/*
 * Wraps an external ICallback for one SNS authorization task. Each outcome goes to the external
 * callback, if there is one, and then SnsAuthManager.access$5100 is called with the owner and the
 * task. The generic onSuccess and onFailure entry points cast their Result to SNSAuthResult and
 * route it to the typed methods.
 */
package com.youku.usercenter.passport;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.SNSAuthResult;
import com.youku.usercenter.passport.b.SnsLoginProvider;

class AuthCallbackWrapper implements ICallback {

    final SnsAuthManager owner;
    final ICallback callback;
    final SnsLoginProvider authTask;

    /**
     * 构造方法.
     * @param callback 外部回调
     * @param authTask 认证任务
     */
    AuthCallbackWrapper(SnsAuthManager owner,
        ICallback callback, SnsLoginProvider authTask) {
        this.owner = owner;
        this.callback = callback;
        this.authTask = authTask;
    }

    /**
     * 认证成功回调
     * @param result
     */
    public void onAuthSuccess(SNSAuthResult result) {
        if (callback != null) {
            callback.onSuccess(result);
        }

        // Runs even when callback is null, but only after it, so an exception thrown by the
        // external callback skips this call.
        SnsAuthManager.access$5100(owner, authTask);
    }

    /**
     * 认证失败回调
     * @param result
     */
    public void onAuthFailure(SNSAuthResult result) {
        if (callback != null) {
            callback.onFailure(result);
        }

        SnsAuthManager.access$5100(owner, authTask);
    }

    /* (non-Javadoc)
     * @see com.youku.usercenter.passport.callback.ICallback#onFailure(com.youku.usercenter.passport.result.Result)
     */
    @Override
    public void onFailure(Result result) {
        // A Result that is not an SNSAuthResult throws ClassCastException here; the same holds for
        // onSuccess.
        onAuthFailure((SNSAuthResult)result);
    }

    /* (non-Javadoc)
     * @see com.youku.usercenter.passport.callback.ICallback#onSuccess(com.youku.usercenter.passport.result.Result)
     */
    @Override
    public void onSuccess(Result result) {
        onAuthSuccess((SNSAuthResult)result);
    }
}
