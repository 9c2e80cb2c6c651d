/*
 * Adds nothing to the captcha result it extends.
 */
package com.youku.usercenter.passport.result;

public class SMSResult extends CaptchaResult {

}
