// Stand-in for an SDK that isn't served (weibo sign-in).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * No weibo client can be reached: the weibo account signed in on this device (uid 2000001, the one
 * the stand-in's seed binds to a user) authorizes at once, with a token for a day.
 */
public class SsoHandler {

    private static final String ACCOUNT = "2000001";

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("uid", ACCOUNT);
        values.putString("access_token", "weibo-" + ACCOUNT + "-" + System.currentTimeMillis());
        values.putString("refresh_token", "weibo-refresh-" + ACCOUNT);
        values.putString("expires_in", "86400");
        listener.onComplete(values);
    }

    /**
     * The authorization was handed back at once: no activity result is waited for.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
