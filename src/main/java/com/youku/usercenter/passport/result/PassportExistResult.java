/*
 * Captcha result plus a verify type, whether the passport exists, and its status.
 */
package com.youku.usercenter.passport.result;

public class PassportExistResult extends CaptchaResult {

    public int mVerifyType;

    public boolean mPassportExist;

    public String mPassportStatus;
}
