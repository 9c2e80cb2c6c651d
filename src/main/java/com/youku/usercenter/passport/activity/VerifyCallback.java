/*
 * Receives the slider verification result for RegisterActivity. On success it repeats the
 * registration with the stored inputs plus the returned session ID.
 */
package com.youku.usercenter.passport.activity;

import com.alibaba.verificationsdk.ui.IActivityCallback;
import com.alibaba.verificationsdk.ui.VerifyActivity;
import com.youku.usercenter.passport.util.LogUtils;

import java.util.Map;

class VerifyCallback implements IActivityCallback {
    final RegisterActivity activity;
    final String passport;
    final String mobileCode;
    final String password;
    final String captchaCode;
    final String captchaKey;

    VerifyCallback(RegisterActivity activity, String passport, String mobileCode, String password, String captchaCode, String captchaKey) {
        this.activity = activity;
        this.passport = passport;
        this.mobileCode = mobileCode;
        this.password = password;
        this.captchaCode = captchaCode;
        this.captchaKey = captchaKey;
    }

    @Override
    public void onNotifyBackPressed() {

    }

    @Override
    public void onResult(int errorCode, Map<String, String> result) {
        // Code 0 only logs the map's errorCode and closes the verification screen. Code 1
        // registers again with sessionID, and any other code is ignored.
        switch (errorCode) {
            case 0:
                LogUtils.debug("Verify errorCode = " + result.get("errorCode"));
                VerifyActivity.finishVerifyUI();
                break;
            case 1:
                String sessionId = result.get("sessionID");
                activity.doRegister(passport, mobileCode, password, captchaCode, captchaKey, sessionId);
                break;
        }
    }
}
