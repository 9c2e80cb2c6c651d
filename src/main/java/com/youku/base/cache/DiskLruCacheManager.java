/*
 * Stores strings as UTF-8 files in a "disk_cache" directory under the app cache dir, with one file
 * per key. Each file is named by MD5Util's hash of its key. A write replaces the whole file. A
 * read returns null when there is no file or reading fails. Reads and writes are synchronized on
 * the instance, so calls on one instance do not overlap.
 */
package com.youku.base.cache;

import android.content.Context;

import com.youku.base.security.MD5Util;
import com.youku.base.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class DiskLruCacheManager {

    private final File cacheDir;

    public DiskLruCacheManager(Context context) {
        cacheDir = new File(context.getCacheDir(), "disk_cache");
    }

    /**
     * Takes its arguments in the opposite order from cacheString.
     */
    public void writeStringToCache(String data, String key) {
        cacheString(key, data);
    }

    public synchronized void cacheString(String key, String data) {
        // The constructor does not create the directory, so every write makes sure it exists.
        cacheDir.mkdirs();
        // Opening without append truncates, so a shorter value leaves no trailing bytes from an
        // earlier one.
        try (OutputStream out = new FileOutputStream(getFile(key))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write is only printed; the caller gets no signal.
            e.printStackTrace();
        }
    }

    public synchronized String readStringfromCache(String key) {
        File file = getFile(key);
        // A missing file and a failed read both return null, so callers cannot tell them apart.
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return IOUtils.toString(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private File getFile(String key) {
        return new File(cacheDir, MD5Util.getMD5Str(key));
    }
}
