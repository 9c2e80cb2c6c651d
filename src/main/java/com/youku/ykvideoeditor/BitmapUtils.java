package com.youku.ykvideoeditor;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class BitmapUtils {

    /**
     * Builds a bitmap from the editor's thumbnail pixels, 4 bytes per pixel in R, G, B, A order.
     */
    public static Bitmap createBitmap(byte[] data, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
        return bitmap;
    }
}
