/*
 * Computes MD5 digests of a string's UTF-8 bytes or of a file's bytes and renders them as
 * lowercase hex, 32 characters for the 16-byte digest.
 */
package com.youku.base.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String getMD5Str(String str) {
        return toHex(newDigest().digest(str.getBytes(StandardCharsets.UTF_8)));
    }

    public static String getFileMD5String(File file) {
        MessageDigest digest = newDigest();
        // The file is streamed in 8 KB chunks, so memory use does not grow with its size, and
        // try-with-resources closes it; read failures surface as RuntimeException.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff avoids sign extension: byte -1 becomes 255 and prints as "ff", not
            // "ffffffff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
