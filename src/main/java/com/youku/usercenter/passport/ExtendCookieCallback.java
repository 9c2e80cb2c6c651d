/*
 * Receives the outcome of the cookie extension that STokenVerifyCallback starts, and only writes
 * it to the debug log. Neither outcome changes session or account state.
 */
package com.youku.usercenter.passport;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.result.Result;

class ExtendCookieCallback implements ICallback<Result>{
    final STokenVerifyCallback verifyCallback;
    ExtendCookieCallback(STokenVerifyCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
    }
    @Override
    public void onFailure(Result result) {
        LogUtils.debug("extendCookie failure "+ result.getResultMsg());
    }
    @Override
    public void onSuccess(Result result) {
        LogUtils.debug("extendCookie success "+result.getResultMsg());
    }
}
