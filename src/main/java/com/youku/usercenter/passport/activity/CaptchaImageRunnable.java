/*
 * Shows freshly loaded captcha bytes in a RegisterActivity.CaptchaView and schedules its
 * refreshRunnable to fire after delayMillis.
 */
package com.youku.usercenter.passport.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.youku.usercenter.passport.util.LogUtils;

class CaptchaImageRunnable implements Runnable {
    final RegisterActivity.CaptchaView captchaView;
    final long delayMillis;

    CaptchaImageRunnable(RegisterActivity.CaptchaView captchaView, long delayMillis) {
        this.captchaView = captchaView;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        // The loading indicator and hint are cleared before decoding, so they stay hidden even if
        // decoding throws.
        captchaView.loadingView.stop();
        captchaView.imageContainer.setVisibility(View.VISIBLE);
        captchaView.hintText.setVisibility(View.GONE);
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(
                    captchaView.imageBytes,
                    0,
                    captchaView.imageBytes.length);
            captchaView.captchaImage.setImageBitmap(bitmap);
            // Removing the pending refresh first keeps only one refresh scheduled at a time. If
            // imageBytes is null, the exception skips the rescheduling.
            captchaView.removeCallbacks(captchaView.refreshRunnable);
            captchaView.postDelayed(captchaView.refreshRunnable, delayMillis);
        } catch (Exception e) {
            LogUtils.printException(e);
        }
    }
}
