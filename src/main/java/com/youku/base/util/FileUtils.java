/*
 * Recursively deletes a file tree, and extracts a zip archive into a directory while refusing
 * entries whose paths resolve outside it.
 */
package com.youku.base.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    public static void deleteDirectory(File file) throws IOException {
        // Children go first because File.delete fails on a non-empty directory; a path that does
        // not exist is not an error.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDirectory(child);
                }
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("Unable to delete " + file);
        }
    }

    public static void unZip(String zipFilePath, String targetDirPath) throws IOException {
        File targetDir = new File(targetDirPath);
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFilePath));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                String canonicalDir = targetDir.getCanonicalPath();
                String canonicalPath = file.getCanonicalPath();
                // Comparing canonical paths catches names like "../a.txt"; the separator suffix
                // stops a target "/data/out" from accepting "/data/out2/a.txt".
                if (!canonicalPath.equals(canonicalDir)
                        && !canonicalPath.startsWith(canonicalDir + File.separator)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent directories are created for each file, since an archive may list a file
                // before its directory entry or omit that entry.
                file.getParentFile().mkdirs();
                OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    int len;
                    // zis.read returns -1 at the end of the current entry, not of the archive; an
                    // existing file at the path is overwritten.
                    while ((len = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zis.close();
        }
    }
}
