package com.youku.usercenter.passport.b;

import android.app.Activity;
import android.content.Intent;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.callback.SNSLoginCallback;
import com.youku.usercenter.passport.result.SNSAuthResult;
import com.youku.usercenter.passport.result.SNSLoginResult;

/**
 * A third-party account: authorize only proves the account, login also logs in with it.
 */
public interface SnsLoginProvider {

    void authorize(Activity activity, ICallback<SNSAuthResult> callback);

    void login(Activity activity, String from, SNSLoginCallback<SNSLoginResult> callback);

    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
