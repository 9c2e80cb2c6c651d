/*
 * Copies a file bundled in the app's assets to a storage path, streaming it in 8 KB chunks.
 */
package com.youku.app.wanju.utils;

import android.content.Context;

import com.youku.base.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtils {

    /**
     * Copies an asset to destPath, creating its folders. On failure nothing usable is left there.
     */
    public static void copyToSdCard(Context context, String assetName, String destPath) {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        // Only a missing parent folder is created. The result of mkdirs is not checked; a failure
        // surfaces as an IOException when the output stream opens.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Both streams are closed when the block ends, also after an error.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Logger.e("AssetsUtils", "copyToSdCard " + assetName, e);
            dest.delete();
        }
    }
}
