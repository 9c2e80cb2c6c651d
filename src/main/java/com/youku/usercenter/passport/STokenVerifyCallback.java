/*
 * Handles the result of an SToken cookie verification on a LoginSession. On success, it adds the
 * expiry time to the last login time and compares the sum with the current time reported in the
 * result; if that time has passed and a PToken exists, it asks the session to extend the cookie.
 * On failure, codes 712 and 715 get one retry: it sets the session's mRetried flag, resets the
 * SToken and reruns verification with this same callback. A second such failure, or any code other
 * than -101 and -102, clears the account and login state and broadcasts an expiry logout.
 */
package com.youku.usercenter.passport;

import android.text.TextUtils;

import com.taobao.tlog.adapter.AdapterForTLog;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.VerifyCookieResult;

class STokenVerifyCallback implements ICallback {

    final LoginSession session;

    STokenVerifyCallback(LoginSession session) {
        this.session = session;
    }

    /**
     * 判断是否需要对PToken进行续期
     */
    public void extendTokenIfNeeded(VerifyCookieResult verifyCookieResult) {
        LoginHistory loginHistory = LoginHistory.getInstance(session.mContext);
        // 获取上次登录时间，判断是否过期
        long current_time = verifyCookieResult.mCurrentTime;
        long last_login_time = loginHistory.getLastLoginTime();
        long expire = loginHistory.getExpireTime();
        // Example: a last login of 1000 plus an expiry of 500 gives 1500, which is below a current
        // time of 1600, so extension is considered. A sum equal to the current time does not
        // qualify.
        if ((last_login_time + expire) < current_time) {
            // 仅在存在PToken时续期
            String ptoken = PassportManager.getInstance().getAccount().mPToken;
            if (!TextUtils.isEmpty(ptoken)) {
                LogUtils.info("will extend PToken");
                session.extendCookie(new ExtendCookieCallback(this));
            }
        }

    }

    public void handleVerifyError(VerifyCookieResult result) {
        int code = result.getResultCode();
        switch (code) {
            // These codes leave login state untouched and trigger no retry.
            case -101:
            case -102:
                // 不处理
                break;
            case 715:
            case 712:
                // mRetried lives on the shared session, so the retry budget belongs to the session
                // rather than to this callback, and nothing here resets it.
                if (session.mRetried) {
                    // 已重试过，登出
                    PassportManager.getInstance().getAccount().clear();
                    PassportManager.getInstance().clearLoginState();
                    PassportManager.getInstance().broadcastLogout(PassportManager.LogoutReason.EXPIRE_LOGOUT);
                    LogUtils.error("SToken Verify error, logout! code = "+result.getResultCode()+" message = "+result.getResultMsg());
                    AdapterForTLog.logi("YKLogin.logout",
                            "Broadcast EXPIRE_LOGOUT logout! Reason: " + code);
                } else {
                    session.mRetried = true;
                    // 首次过期，重新校验
            LogUtils.debug("SToken Verify Expire, Retry!");
            PassportManager.getInstance().getAccount().resetSToken();
            session.verifyCookie(this);
                }
                break;
            default:
                PassportManager.getInstance().getAccount().clear();
                PassportManager.getInstance().clearLoginState();

                PassportManager.getInstance().broadcastLogout(PassportManager.LogoutReason.EXPIRE_LOGOUT);
                LogUtils.error("SToken Verify error, logout! code = "+result.getResultCode()+" message = "+result.getResultMsg());
                AdapterForTLog.logi("YKLogin.logout",
                        "Broadcast EXPIRE_LOGOUT logout! Reason: " + code);
                break;
        }
    }

    @Override
    public void onFailure(Result result) {
        // The cast is unchecked, so a failure result that is not a VerifyCookieResult throws
        // ClassCastException.
        handleVerifyError((VerifyCookieResult) result);
    }

    @Override
    public void onSuccess(Result result) {
        VerifyCookieResult verifyCookieResult = (VerifyCookieResult) result;
        extendTokenIfNeeded(verifyCookieResult);
    }
}
