/*
 * Loads a text asset in one call, copying it through a 4 KB buffer into memory and decoding it as
 * UTF-8.
 */
package com.youku.usercenter.passport.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FileUtils2 {

    /**
     * Reads an asset file as UTF-8 text, or returns null when it cannot be read.
     */
    public static String readFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 only at end of stream, and a chunk may be shorter than the buffer,
            // so only count bytes are copied.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        } finally {
            // in stays null when open fails, so no close is tried; a failing close is only logged,
            // and the decoded text is still returned.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }
}
