/*
 * Checks a downloaded .zip against the MD5 stored as its material's integrity value, looking the
 * material up by the download URL.
 */
package com.youku.app.wanju.download;

import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.ormlite.MaterialDao;
import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.download.extend.ExtendExecuter;
import com.youku.base.security.MD5Util;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import java.io.File;

public class IntegrityExecutor implements ExtendExecuter {

    private static final String TAG = "IntegrityExecutor";

    @Override
    public boolean acceptTask(DownloadEntry entry) {
        // Only URLs ending in .zip are checked; a null or empty URL is refused first.
        return !StringUtil.isNull(entry.url) && entry.url.endsWith(".zip");
    }

    @Override
    public boolean execute(DownloadEntry entry) {
        boolean result = false;

        try {
            String filePath = entry.getLocalFilePath();
            File file = new File(filePath);

            if (!file.exists()) {
                Logger.w(TAG, "File not exits , ignore file checking");
                return result;
            }

            // find Material
            Material material = new MaterialDao(YoukuApplication.getInstance()).findByUrl(entry.url);
            if (material == null || StringUtil.isNull(material.integrity)) {
                // ignore integrity checking when not found
                return true;
            }

            String md5 = MD5Util.getFileMD5String(file);
            Logger.w(TAG, " Material.integrity: " + material.integrity + " file.md5: " + md5);

            // Compared without case, so an upper-case and a lower-case hex digest of the same
            // bytes still match.
            if (StringUtil.equalsIgnoreCase(md5, material.integrity)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
