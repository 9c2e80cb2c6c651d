/*
 * Applies a registration error code to RegisterActivity's views; it touches views, so it must run
 * on the UI thread.
 */
package com.youku.usercenter.passport.activity;

import com.youku.usercenter.passport.util.ToastUtils;

class RegisterErrorRunnable implements Runnable {
    final RegisterActivity activity;
    final int errorCode;
    final String message;

    RegisterErrorRunnable(RegisterActivity activity, int errorCode, String message) {
        this.activity = activity;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public void run() {
        // The submit button and the captcha panel are reset first, whatever the code.
        activity.submitButton.resetState();
        activity.captchaPanel.resetState();
        switch (errorCode) {
            case 307:
            case 502:
            case 590:
            case 644:
                // These codes fall through: the captcha is refreshed, then the message is shown as
                // a hint, as for 313 and 540.
                activity.captchaPanel.refreshCaptcha();
                // falls through
            case 313:
            case 540:
                activity.showHint(message);
                break;
            case 509:
                activity.captchaPanel.refreshCaptcha();
                ToastUtils.showToast(activity, message);
                break;
            case 510:
            case 511:
            case 512:
                // For 510 to 512 only the captcha panel reacts, and the message is not shown.
                activity.captchaPanel.onCaptchaError();
                break;
            default:
                ToastUtils.showToast(activity, message);
                break;
        }
    }
}
