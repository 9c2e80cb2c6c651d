/*
 * Builds RegisterData from the values captured at construction plus the activity's current region
 * and from values. It then starts PassportManager.register with a RegisterCallback bound to this
 * task. When a slider check is required, that callback reads the same fields again, so they stay
 * with the task.
 */
package com.youku.usercenter.passport.activity;

import android.content.Context;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.data.RegisterData;
import com.youku.usercenter.passport.task.ConfigTask;
import com.youku.usercenter.passport.util.DeviceInfo2;

class RegisterTask extends ConfigTask {
    final RegisterActivity activity;

    final String passport;
    final String mobileCode;
    final String password;
    final String captchaCode;
    final String captchaKey;
    final String slideSessionId;

    RegisterTask(RegisterActivity activity, Context context, String passport, String mobileCode, String password, String captchaCode, String captchaKey, String slideSessionId) {
        super(context);
        this.activity = activity;
        this.passport = passport;
        this.mobileCode = mobileCode;
        this.password = password;
        this.captchaCode = captchaCode;
        this.captchaKey = captchaKey;
        this.slideSessionId = slideSessionId;
    }

    @Override
    protected String doInBackground(String... params) {
        RegisterData data = new RegisterData();
        data.mPassport = passport;
        data.mMobileCode = mobileCode;
        data.mPassword = password;
        // region and from are read when doInBackground runs, not when the task is created, so
        // edits made in the activity before then are picked up.
        data.mRegion = activity.regionHolder.region;
        data.mCaptchaCode = captchaCode;
        data.mCaptchaKey = captchaKey;
        data.mFrom = activity.from;
        data.mSlideCaptchaSessionId = slideSessionId;
        data.mUMID = DeviceInfo2.getUmid(activity);
        data.mWua = DeviceInfo2.getWua(activity);
        PassportManager.getInstance().register(
                new RegisterCallback(this),
                data);
        return null;
    }

}
