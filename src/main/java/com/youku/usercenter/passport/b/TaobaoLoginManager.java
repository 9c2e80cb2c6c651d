/*
 * Connects the taobao SDK's login page to the passport's third-party account calls. authorize
 * shows the SDK login and, on success, turns the SDK session into an SNSAuthResult. login shows
 * the same page but hands the SDK's answer to a TaobaoLoginCallback, built around a
 * TaobaoLoginRequest that carries this manager, the activity, the caller's callback and the source
 * tag. startLogin is the package-level step that runs a TaobaoLoginTask with the account's nick,
 * avatar, uid and open sid.
 */
package com.youku.usercenter.passport.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.callback.SNSLoginCallback;
import com.youku.usercenter.passport.result.SNSAuthResult;
import com.youku.usercenter.passport.result.SNSLoginResult;

/**
 * 淘宝登录
 */
public class TaobaoLoginManager implements SnsLoginProvider {

    @Override
    public void authorize(Activity activity, final ICallback<SNSAuthResult> callback) {
        AlibcLogin.getInstance().showLogin(activity, new AlibcLoginCallback() {
            @Override
            public void onSuccess() {
                // The session is read back from the SDK singleton after success rather than passed
                // in; its openId becomes the tuid and its openSid the access token.
                Session session = AlibcLogin.getInstance().getSession();
                SNSAuthResult result = new SNSAuthResult();
                result.mTuid = session.openId;
                result.mAccessToken = session.openSid;
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure result carries only the SDK's message; the numeric code is dropped.
                SNSAuthResult result = new SNSAuthResult();
                result.setResultMsg(msg);
                callback.onFailure(result);
            }
        });
    }

    @Override
    public void login(Activity activity, String from, SNSLoginCallback<SNSLoginResult> callback) {
        // The activity is kept as the request's context.
        AlibcLogin.getInstance().showLogin(activity,
                new TaobaoLoginCallback(new TaobaoLoginRequest(this, activity, callback, from)));
    }

    /**
     * The taobao user's id on the passport is its open id.
     */
    String getUserId(Context context, String openId) {
        return openId;
    }

    void startLogin(Context context, SNSLoginCallback callback, String nick, String avatarUrl, String uid,
            String openSid, String from) {
        new TaobaoLoginTask(this, context, nick, avatarUrl, uid, openSid, from, context, callback).executeTask();
    }

    /**
     * The taobao SDK answers through its own callback, not through activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
