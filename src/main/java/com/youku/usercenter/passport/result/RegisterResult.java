/*
 * Captcha result that adds no fields of its own.
 */
package com.youku.usercenter.passport.result;

public class RegisterResult extends CaptchaResult {

}
