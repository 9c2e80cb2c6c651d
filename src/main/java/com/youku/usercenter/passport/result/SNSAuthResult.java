/*
 * Result that carries a tuid and an access token.
 */
package com.youku.usercenter.passport.result;

public class SNSAuthResult extends Result {

    public String mTuid;

    public String mAccessToken;
}
