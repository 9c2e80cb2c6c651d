/*
 * Captcha result plus a risk error code, an interceptor url, ytid, mobile, region and masked
 * mobile.
 */
package com.youku.usercenter.passport.result;

public class LoginResult extends CaptchaResult {

    public int mRiskErrorCode;

    public String mRiskUserInterceptorUrl;

    public String mYtid;

    public String mMobile;

    public String mRegion;

    public String mMaskMobile;
}
