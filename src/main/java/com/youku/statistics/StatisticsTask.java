/*
 * Sends one statistics URL as an HTTP GET on a new thread and logs the response code or the
 * failure. The context is taken but not kept.
 */
package com.youku.statistics;

import android.content.Context;

import com.baseproject.utils.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

public class StatisticsTask {

    private static final String TAG = "StatisticsTask";

    private final String url;

    public StatisticsTask(String url, Context context) {
        this.url = url;
    }

    /**
     * Sends the report in the background; a failed report is only logged.
     */
    public void execute() {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Reading the response code is what sends the request and waits for the reply;
                    // both timeouts are ten seconds.
                    Logger.d(TAG, "report " + connection.getResponseCode() + ": " + url);
                } catch (Exception e) {
                    Logger.e(TAG, "report failed: " + url + " " + e);
                } finally {
                    // Null when the URL could not be parsed or opened.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }.start();
    }
}
