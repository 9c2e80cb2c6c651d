/*
 * Adds a captcha key, its raw bytes and an expiry time to Result.
 */
package com.youku.usercenter.passport.result;

public class CaptchaResult extends Result {

    public String mCaptchaKey;

    public byte[] mCaptchaData;

    public long mCaptchaExpireTime;
}
