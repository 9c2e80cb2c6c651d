/*
 * Adds two challenge outcomes to the success and failure callback: a typed captcha or a slider
 * check, each with a CaptchaResult.
 */
package com.youku.usercenter.passport.callback;

import com.youku.usercenter.passport.result.CaptchaResult;
import com.youku.usercenter.passport.result.Result;

public interface CaptchaCallback<T extends Result> extends ICallback<T> {

    void onCaptchaRequired(CaptchaResult result);

    void onSliderRequired(CaptchaResult result);
}
