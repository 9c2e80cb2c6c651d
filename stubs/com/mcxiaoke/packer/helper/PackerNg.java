package com.mcxiaoke.packer.helper;

import android.content.Context;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Stand-in for the packer-ng channel helper (not served): the market is the comment written into the
 * installed APK, or the fallback when the APK carries none.
 */
public final class PackerNg {

    public static String getMarket(Context context, String defaultValue) {
        try {
            File apk = new File(context.getApplicationInfo().sourceDir);
            try (ZipFile zip = new ZipFile(apk)) {
                String comment = zip.getComment();
                if (comment != null && !comment.trim().isEmpty()) {
                    return comment.trim();
                }
            }
        } catch (Exception e) {
            // no APK or no comment: the fallback
        }
        return defaultValue;
    }
}
