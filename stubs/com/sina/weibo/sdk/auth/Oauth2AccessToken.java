// Stand-in for an SDK that isn't served (weibo sign-in).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * The token an authorization hands back: uid, access_token, refresh_token and expires_in
 * (seconds) of its bundle.
 */
public class Oauth2AccessToken {

    private String uid;
    private String token;
    private String refreshToken;
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken oat = new Oauth2AccessToken();
        oat.uid = values.getString("uid");
        oat.token = values.getString("access_token");
        oat.refreshToken = values.getString("refresh_token");
        String expiresIn = values.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            oat.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
        return oat;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
