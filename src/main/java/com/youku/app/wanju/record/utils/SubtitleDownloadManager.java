/*
 * Downloads a subtitle file over HTTP with one shared OkHttpClient and hands the local path back
 * on the main thread. download names the target file from the url's hash and enqueues the request.
 * OkHttp runs the callback on a background thread, which writes the body to disk. Every outcome
 * passes through notifyResult, which posts to the main looper and calls exactly one of onSuccess
 * or onFail.
 */
package com.youku.app.wanju.record.utils;

import android.os.Handler;
import android.os.Looper;

import com.youku.app.wanju.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SubtitleDownloadManager {
    private static final String FILE_FOLDER = Constants.ROOT_DIRECTORY + "subtitle/";

    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public interface OnDownloadListener {
        void onSuccess(String filePath);

        void onFail();
    }

    /**
     * Saves the file under the subtitle folder, named after the url's hash; the listener is called
     * on the main thread.
     */
    public static void download(String url, final OnDownloadListener listener) {
        // The name is url.hashCode(), so downloading the same url again overwrites the same file,
        // and urls with equal hashes share one. A null url throws here, before any request is
        // made.
        final File file = new File(FILE_FOLDER, String.valueOf(url.hashCode()));
        sClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyResult(listener, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx response fails without touching the file; the finally below still
                    // closes the response.
                    if (!response.isSuccessful()) {
                        notifyResult(listener, null);
                        return;
                    }
                    // Creates the subtitle folder on first use, since opening the output stream
                    // fails without it.
                    file.getParentFile().mkdirs();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8 * 1024];
                        int length;
                        while ((length = in.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                        }
                    } finally {
                        out.close();
                    }
                    notifyResult(listener, file.getAbsolutePath());
                } catch (IOException e) {
                    // A failed read or write deletes the partial file, so no truncated subtitle is
                    // left behind.
                    file.delete();
                    notifyResult(listener, null);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void notifyResult(final OnDownloadListener listener, final String filePath) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (filePath != null) {
                    // The listener is called unconditionally, so it must not be null.
                    listener.onSuccess(filePath);
                } else {
                    listener.onFail();
                }
            }
        });
    }
}
