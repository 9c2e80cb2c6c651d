/*
 * Produces circular-masked copies of image files as ARGB_8888 bitmaps. Both overloads draw an
 * anti-aliased filled circle on a fresh canvas, switch the paint to SRC_IN, then draw the source
 * image, so only pixels inside the circle survive. Each returns null when the file cannot be
 * decoded.
 */
package com.youku.app.wanju.record.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class BitmapUtils {
    /**
     * Returns a square bitmap targetWidth pixels on each side. The source is stretched separately
     * on each axis to fill that square, so its aspect ratio is not kept.
     */
    public static Bitmap getCircleBitmap(String bitmapPath, int targetWidth) {
        Bitmap bitmap = null;
        BitmapFactory.Options op = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth without allocating pixels. inSampleSize is then the
        // integer ratio to the target: a 1000-pixel-wide image with targetWidth 200 gives 5, while
        // 150 with 200 gives 0, which the decoder treats as no subsampling.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapPath, op);
        op.inSampleSize = op.outWidth / targetWidth;
        op.inJustDecodeBounds = false;
        Bitmap oriBitmap = BitmapFactory.decodeFile(bitmapPath, op);
        if (oriBitmap == null) {
            return null;
        }

        bitmap = Bitmap.createBitmap(targetWidth, targetWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int radius = targetWidth / 2;
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        int oriWidth = oriBitmap.getWidth();
        int oriHeight = oriBitmap.getHeight();
        float scaleWidth = ((float) targetWidth) / oriWidth;
        float scaleHeight = ((float) targetWidth) / oriHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resultBitmap = Bitmap.createBitmap(oriBitmap, 0, 0, oriWidth, oriHeight, matrix, true);
        // createBitmap can return the same instance when no transform is needed. Recycling only a
        // distinct original avoids freeing the bitmap that is drawn next.
        if (oriBitmap != resultBitmap) {
            oriBitmap.recycle();
        }
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
        return bitmap;
    }

    /**
     * Keeps the source size. The circle is centred and its diameter is the image width, so a
     * 100x160 image keeps a 100-pixel disc spanning rows 30 to 130, and the rows above and below
     * become transparent.
     */
    public static Bitmap getCircleBitmap(String bitmapPath) {
        Bitmap bmp = BitmapFactory.decodeFile(bitmapPath);
        if (bmp != null) {
            Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            if (output != null) {
                Canvas canvas = new Canvas(output);

                final Paint paint = new Paint();
                paint.setAntiAlias(true);

                canvas.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2, bmp.getWidth() / 2, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bmp, 0, 0, paint);
                return output;
            }
        }
        return null;
    }
}
