/*
 * Background task that builds a LoginData from LoginActivity's current mode and captcha state,
 * plus the credentials captured at construction. It hands that data to PassportManager together
 * with a LoginResultCallback. As a side effect it sets the activity's loginType, which the
 * callback later saves to login history. The task itself always returns null; results arrive only
 * through the callback.
 */
package com.youku.usercenter.passport.activity;

import android.content.Context;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.callback.LoginCallback;
import com.youku.usercenter.passport.data.LoginData;
import com.youku.usercenter.passport.task.ConfigTask;
import com.youku.usercenter.passport.util.DeviceInfo2;

class LoginTask extends ConfigTask {

    /**
     * Shared with LoginResultCallback, which reads these fields to update the activity or to retry
     * with the same credentials.
     */
    final LoginActivity activity;
    final String passport;
    final String password;
    final String captchaCode;
    final String smsCode;
    final String slideSessionId;

    LoginTask(final LoginActivity activity, final Context context, final String passport, final String password, final String captchaCode,
            final String smsCode, final String slideSessionId) {
        super(context);
        this.activity = activity;
        this.passport = passport;
        this.password = password;
        this.captchaCode = captchaCode;
        this.smsCode = smsCode;
        this.slideSessionId = slideSessionId;
    }

    protected String doLogin(String... params) {
        LoginData loginData = new LoginData();
        // login mode 0: password login, 1: SMS code login
        if (activity.loginMode == 0) {
            loginData.mLoginType = LoginData.LOGIN_PASSWORD;
            loginData.mPassport = this.passport;
            loginData.mPassword = this.password;
            // needCaptcha and captchaKey are set by LoginResultCallback when a captcha was
            // demanded, so they only take effect from the next attempt on.
            if (activity.needCaptcha) {
                loginData.mCheckCaptcha = true;
                loginData.mCaptchaCode = captchaCode;
                loginData.mCaptchaKey = activity.captchaKey;
            }
            activity.loginType = LoginData.LOGIN_PASSWORD;
        } else if (activity.loginMode == 1) {
            loginData.mLoginType = LoginData.LOGIN_SMS;
            loginData.mPassport = this.passport;
            loginData.mMobileCode = smsCode;
            // The region code is sent only for SMS login.
            loginData.mRegion = activity.region.code;
            activity.loginType = LoginData.LOGIN_SMS;
        }

        // These fields are filled for every mode. A loginMode other than 0 or 1 leaves the login
        // type and credentials unset.
        loginData.mFrom = activity.from;
        loginData.mSlideCaptchaSessionId = slideSessionId;
        loginData.mUMID = DeviceInfo2.getUmid(activity);
        loginData.mWua = DeviceInfo2.getWua(activity);

        LoginCallback callback = new LoginResultCallback(LoginTask.this);
        PassportManager.getInstance().login(callback, loginData);
        return null;
    }

    @Override
    protected String doInBackground(String... params) {
        // Delegates to doLogin, which does not read the params.
        return doLogin((String[]) params);
    }
}
