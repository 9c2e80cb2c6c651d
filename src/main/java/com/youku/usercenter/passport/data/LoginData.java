/*
 * Holds a login request's fields, all public and unchecked. LOGIN_PASSWORD and LOGIN_SMS are the
 * two login type values the class defines, to pair with a password or an SMS code.
 */
package com.youku.usercenter.passport.data;

public class LoginData {

    public static final String LOGIN_PASSWORD = "password";

    public static final String LOGIN_SMS = "sms";

    public String mLoginType;

    public String mPassport;

    public String mPassword;

    public boolean mCheckCaptcha;

    public String mCaptchaCode;

    public String mCaptchaKey;

    public String mMobileCode;

    public String mRegion;

    public String mFrom;

    public String mSlideCaptchaSessionId;

    public String mUMID;

    public String mWua;
}
