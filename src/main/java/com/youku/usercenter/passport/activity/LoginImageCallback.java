/*
 * Decodes a downloaded image for LoginActivity and hands the bitmap to activity.handler as message
 * 6, leaving display to the handler; failures are only logged.
 */
package com.youku.usercenter.passport.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.youku.usercenter.passport.net.ImageLoader.ImageLoadListener;
import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.util.LogUtils;

class LoginImageCallback implements ImageLoadListener {
    final LoginActivity activity;

    LoginImageCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(ImageResponse response) {

    }

    @Override
    public void onSuccess(ImageResponse imageResponse, byte[] pic) {
        try {
            // RGB_565 halves the memory of ARGB_8888 by using two bytes per pixel instead of four;
            // dithering hides the banding.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // bitmap配置
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;
            // 获取bitmap
            final Bitmap bitmap = BitmapFactory.decodeByteArray(pic, 0, pic.length, options);
            // An image that cannot be decoded yields null, and then no message is sent.
            if (bitmap != null) {
                activity.handler.obtainMessage(
                        6,
                        bitmap).sendToTarget();
            }
        } catch (OutOfMemoryError e) {
            // This needs its own catch because OutOfMemoryError is not an Exception.
            LogUtils.error("topNotice Pic out of memory!!!");
            LogUtils.printException(e);
        } catch (Exception e) {
            LogUtils.printException(e);
        }
    }

    @Override
    public void onFailure(ImageResponse response) {
        LogUtils.error("get topNotice Pic fail!!!");
    }
}
