/*
 * Receives a downloaded banner image for a RegisterActivity.TopNoticeView, decodes the bytes and
 * shows them in the given ImageView. On any failure the view is left as it was and only a log
 * entry is written.
 */
package com.youku.usercenter.passport.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.youku.usercenter.passport.net.ImageLoader.ImageLoadListener;
import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.util.LogUtils;

class BannerImageCallback implements ImageLoadListener {
    final RegisterActivity.TopNoticeView holder;
    final ImageView imageView;

    BannerImageCallback(RegisterActivity.TopNoticeView holder, ImageView imageView) {
        this.holder = holder;
        this.imageView = imageView;
    }

    @Override
    public void onStart(ImageResponse response) {

    }

    @Override
    public void onSuccess(ImageResponse imageResponse, byte[] pic) {
        try {
            // RGB_565 uses two bytes per pixel instead of four. A 750x200 banner therefore takes
            // 300,000 bytes rather than 600,000; dithering softens the reduced color depth.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // bitmap配置
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;
            // 获取bitmap
            final Bitmap bitmap = BitmapFactory.decodeByteArray(pic, 0, pic.length, options);
            // A null bitmap means the bytes could not be decoded, and the view is not touched.
            if (bitmap != null) {
                // Posting through topNoticeView runs setImageBitmap and the visibility change on
                // that view's UI thread.
                holder.activity.topNoticeView.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                                imageView.setVisibility(View.VISIBLE);
                            }
                        }
                );
            }
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to keep a
            // large image from crashing the app.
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
