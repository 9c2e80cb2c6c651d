/*
 * Unpacks a downloaded .zip into a directory next to it, named after the file without its
 * extension. A directory already there is deleted first, and the entry's name becomes the new
 * directory's name.
 */
package com.youku.app.wanju.download;

import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.download.extend.ExtendExecuter;
import com.youku.base.util.FileUtils;
import com.youku.base.util.StringUtil;

import java.io.File;
import java.net.URLDecoder;

public class UnZipExecutor implements ExtendExecuter {

    @Override
    public boolean acceptTask(DownloadEntry entry) {
        // Matches IntegrityExecutor's test, so both run on the same .zip downloads.
        return !StringUtil.isNull(entry.url) && entry.url.endsWith(".zip");
    }

    @Override
    public boolean execute(DownloadEntry entry) {
        boolean result = false;

        try {
            String filePath = entry.getLocalFilePath();
            // Drops the extension, URL-decodes the rest and strips '#'; for example
            // ".../a%20b#1.zip" becomes ".../a b1". A path with no dot throws here, and the method
            // returns false.
            String targetFilePath = filePath.substring(0, filePath.lastIndexOf("."));
            targetFilePath = URLDecoder.decode(targetFilePath, "utf-8");
            targetFilePath = targetFilePath.replaceAll("#", "");
            File cacheDir = new File(targetFilePath);

            if (cacheDir.exists()) {
                try {
                    // A failed delete is ignored and the unzip proceeds over whatever is left.
                    FileUtils.deleteDirectory(cacheDir);
                } catch (Exception e) {
                }
            }

            FileUtils.unZip(filePath, targetFilePath);

            // reset name
            entry.name = targetFilePath.substring(targetFilePath.lastIndexOf(File.separator) + 1);

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
