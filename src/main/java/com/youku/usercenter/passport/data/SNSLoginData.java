/*
 * Holds a third-party login's account details and tokens. mTlsite names the site, for which the
 * class defines the taobao and weibo values; both expire times are longs.
 */
package com.youku.usercenter.passport.data;

public class SNSLoginData {

    public static final String TLSITE_TAOBAO = "taobao";

    public static final String TLSITE_WEIBO = "weibo";

    public String mTlsite;

    public String mUserId;

    public String mNickName;

    public String mPortrait;

    public String mOpenSid;

    public String mAccessToken;

    public String mRefreshToken;

    public long mAccessTokenExpireTime;

    public long mRefreshTimeExpireTime;

    public String mFrom;

    public String mUMID;

    public String mWua;
}
