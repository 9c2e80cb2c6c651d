/*
 * Small file helpers: reading a text file with a charset guessed from its first two bytes, copying
 * files, and deleting by path. Copies can go to the shared DCIM/Camera or Movies folders, followed
 * by a media-scanner broadcast. parseFile relies on getCharset, and both public-folder copies
 * build a destination path and hand the byte copy to copyTo. Errors are printed and swallowed
 * rather than thrown, so callers see null, partial output or no effect instead of exceptions.
 */
package com.youku.app.wanju.record.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

    /**
     * 解析文件内容
     *
     * @param fileName 文件路径
     */
    public static String parseFile(String fileName) {
        // A missing file returns null. A read failure after the file opens instead returns
        // whatever text was gathered, possibly the empty string.
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }

        String charset = getCharset(file);
        Log.e("DD", "charset=" + charset);
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), charset));
            String tmp = null;
            // readLine strips line terminators, so each line is re-terminated with "\n". CRLF
            // files come back with LF only, and non-empty input always ends with a newline.
            while ((tmp = reader.readLine()) != null) {
                sb.append(tmp).append("\n");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * 获取文件的编码格式
     *
     * @param file 文件
     */
    public static String getCharset(File file) {
        // GBK is kept only when the file cannot be opened or read. Any file that is read ends up
        // with one of the three values set below.
        String charset = "GBK";
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(
                    new FileInputStream(file));
            // Two bytes are combined big-endian, so bytes FE FF give 0xfeff. At end of file read
            // returns -1, so an empty file gives -257 and takes the default branch.
            int value = (bis.read() << 8) + bis.read();
            switch (value) {
                case 0xfeff:
                    charset = "UTF-16BE";
                    break;
                case 0xfffe:
                    charset = "Unicode";
                    break;
                // This case has no break and falls into default. Either way the result is UTF-8,
                // which is also what every file without a UTF-16 byte order mark gets.
                case 0xefbb: //utf-8 BOM 的前两个字节
                    charset = "UTF-8";
                default:
                    charset = "UTF-8";
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return charset;
    }

///////////////        文件拷贝        ////////////////

    /**
     * 拷贝文件到公共文件夹/DCIM/Camera/
     *
     * @param oriFilePath 原文件路径
     */
    public static void copyToDCIM(Context context, String oriFilePath) {
        // The copy keeps the source file name. The scan broadcast afterwards makes the new file
        // visible to media apps, and it is sent even if copyTo failed, since copyTo reports
        // nothing.
        String destPath = Environment.getExternalStorageDirectory()
                + "/DCIM/Camera/" + new File(oriFilePath).getName();
        copyTo(context, oriFilePath, destPath);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(destPath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * 拷贝文件到公共的 Movies 文件夹，文件名加上前缀
     *
     * @param orgFilePath 原文件路径
     * @param prefixName  文件名前缀
     */
    public static void copyToSdCard(Context context, String orgFilePath, String prefixName) {
        // The destination is the public Movies folder plus prefix_name. For example, prefix "demo"
        // and source /a/b/clip.mp4 give .../Movies/demo_clip.mp4, and an existing file with that
        // name is overwritten by copyTo.
        String destPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + File.separator +
                prefixName + "_" + new File(orgFilePath).getName();
        copyTo(context, orgFilePath, destPath);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(destPath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * 拷贝文件
     *
     * @param oriFilePath  原文件路径
     * @param destFilePath 目标文件路径
     */
    public static void copyTo(Context context, String oriFilePath, String destFilePath) {
        File destFile = new File(destFilePath);
        File fileFolder = destFile.getParentFile();
        // Missing parent directories are created. The mkdirs result is not checked, so a failure
        // only shows up as an exception when the output stream opens.
        if (!fileFolder.exists() || !fileFolder.isDirectory()) {
            fileFolder.mkdirs();
        }

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(oriFilePath);
            outputStream = new FileOutputStream(destFilePath);
            // Copies in 10 KB chunks until read returns -1. A failure midway leaves a partly
            // written destination file in place.
            byte buff[] = new byte[1024 * 10];
            int len = 0;
            while ((len = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除文件
     *
     * @param filePath 目标文件路径
     */
    public static void deleteFile(String filePath) {
        // Null or empty paths are ignored. A failed delete and any exception are silently dropped,
        // so callers cannot tell whether the file was removed.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        try {
            File file = new File(filePath);
            file.delete();
        } catch (Exception e) {
        }
    }
}
