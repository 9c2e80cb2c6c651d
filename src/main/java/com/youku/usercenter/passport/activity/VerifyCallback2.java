/*
 * Receives the outcome of a verification screen for LoginActivity. It holds the credentials of the
 * attempt that triggered verification. With those it can rerun LoginActivity.login, adding the
 * session ID that comes back. Backing out hides the activity's loading indicator.
 */
package com.youku.usercenter.passport.activity;

import com.alibaba.verificationsdk.ui.IActivityCallback;
import com.alibaba.verificationsdk.ui.VerifyActivity;
import com.youku.usercenter.passport.util.LogUtils;

import java.util.Map;

class VerifyCallback2 implements IActivityCallback {
    final LoginActivity activity;
    final String passport;
    final String password;
    final String captchaCode;
    final String mobileCode;

    VerifyCallback2(final LoginActivity activity, final String passport, final String password, final String captchaCode,
            final String mobileCode) {
        this.activity = activity;
        this.passport = passport;
        this.password = password;
        this.captchaCode = captchaCode;
        this.mobileCode = mobileCode;
    }

    @Override
    public void onNotifyBackPressed() {
        activity.loadingHelper.hide();
    }

    @Override
    public void onResult(int errorCode, Map<String, String> result) {
        switch (errorCode) {
            // Error code 0 logs the inner errorCode entry, sends handler message 5 to the activity
            // and closes the verification UI.
            case 0:
                LogUtils.log("Verify errorCode = " + result.get("errorCode"));
                activity.handler.obtainMessage(5).sendToTarget();
                VerifyActivity.finishVerifyUI();
                break;
            // Code 1 retries login with the stored credentials plus the sessionID entry from the
            // result map; other codes are ignored.
            case 1:
                // sessionID
                activity.login(passport, password, captchaCode, mobileCode, result.get("sessionID"));
                break;
        }
    }

}
