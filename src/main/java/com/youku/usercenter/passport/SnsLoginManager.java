package com.youku.usercenter.passport;

import android.app.Activity;
import android.content.Intent;

import com.youku.usercenter.passport.b.SnsLoginProvider;
import com.youku.usercenter.passport.callback.SNSLoginCallback;
import com.youku.usercenter.passport.data.SNSLoginData;
import com.youku.usercenter.passport.result.SNSLoginResult;

/**
 * Runs third-party logins; the latest one gets the activity results.
 */
class SnsLoginManager {

    static final String TLSITE_WECHAT = "wechat";

    private SnsLoginProvider mCurrent;

    void login(Activity activity, String tlsite, String from, SNSLoginCallback callback) {
        mCurrent = SnsAuthManager.createProvider(tlsite);
        if (mCurrent == null) {
            callback.onFailure(new SNSLoginResult());
            return;
        }
        mCurrent.login(activity, from, callback);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCurrent != null) {
            mCurrent.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Logs in with a wechat authorization code. No page waits for the answer: a login is
     * announced like any other.
     */
    void handleMMAuth(String code) {
        SNSLoginData data = new SNSLoginData();
        data.mTlsite = TLSITE_WECHAT;
        data.mAccessToken = code;
        PassportManager.getInstance().SNSLogin(new SnsLoginCallbackAdapter(this), data);
    }
}
