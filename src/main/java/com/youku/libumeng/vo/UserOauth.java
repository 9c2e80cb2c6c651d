/*
 * Plain holder of four public string fields: a login token, two user ids and an expiry.
 */
package com.youku.libumeng.vo;

public class UserOauth {

    public String access_token;
    public String uid;
    public String openid;
    public String expires_in;
}
