/*
 * Holds a registration request's fields: passport, SMS code, password, region and captcha answers.
 * REGISTER_MOBILE is the only register type it defines.
 */
package com.youku.usercenter.passport.data;

public class RegisterData {

    public static final String REGISTER_MOBILE = "mobile";

    public String mPassport;

    public String mMobileCode;

    public String mPassword;

    public String mRegion;

    public String mCaptchaCode;

    public String mCaptchaKey;

    public String mFrom;

    public String mSlideCaptchaSessionId;

    public String mUMID;

    public String mWua;
}
