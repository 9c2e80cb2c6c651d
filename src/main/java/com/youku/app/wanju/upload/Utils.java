/*
 * Two helpers for the upload code: one builds an error as a JSON string, and one reads a byte
 * range of a file.
 */
package com.youku.app.wanju.upload;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * The error as JSON text: {"error":{"type":..,"description":..,"code":..}}.
     */
    public static String getErrorMsg(String type, String description, int code) {
        JSONObject error = new JSONObject();
        try {
            error.put("type", type);
            error.put("description", description);
            error.put("code", code);
            return new JSONObject().put("error", error).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * Reads length bytes of the file from offset, or fewer at its end; null if it can't be read.
     */
    public static byte[] readSliceData(String filePath, long offset, int length) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(filePath, "r");
            // Clamps the read to what is left after offset. A 1000-byte file with offset 900 and
            // length 200 gives 100 bytes, and an offset at or past the end gives an empty array,
            // not null.
            int size = (int) Math.max(0, Math.min(length, file.length() - offset));
            byte[] data = new byte[size];
            file.seek(offset);
            file.readFully(data);
            return data;
        } catch (IOException e) {
            Log.e("upload", "read slice error", e);
            // Any I/O failure returns null, so callers must check for it. This includes a missing
            // file and a negative offset, which seek rejects.
            return null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
