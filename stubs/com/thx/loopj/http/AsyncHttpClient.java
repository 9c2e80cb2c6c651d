package com.thx.loopj.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the async HTTP library's client, over HttpURLConnection: each request runs on a worker thread and
 * its answer goes to the handler there.
 */
public class AsyncHttpClient {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** GET with the params in the query string. */
    public void get(String url, Map<String, String> params, JsonHttpResponseHandler handler) {
        request("GET", withQuery(url, params), null, null, handler);
    }

    /** POST with the params as a form body. */
    public void post(String url, Map<String, String> params, JsonHttpResponseHandler handler) {
        request("POST", url, "application/x-www-form-urlencoded", encode(params).getBytes(), handler);
    }

    /** POST of raw bytes, with the params in the query string. */
    public void post(String url, Map<String, String> params, byte[] body, JsonHttpResponseHandler handler) {
        request("POST", withQuery(url, params), "application/octet-stream", body, handler);
    }

    private void request(final String method, final String url, final String contentType, final byte[] body,
                         final JsonHttpResponseHandler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                String text;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", contentType);
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    status = connection.getResponseCode();
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    text = in == null ? "" : read(in);
                    connection.disconnect();
                } catch (IOException e) {
                    handler.handleFailureMessage(e, null);
                    return;
                }
                // Both a response and a failure reach the handler on this pool thread, unlike the
                // async HTTP library, which passes them to the handler on the thread that created
                // it when that thread has a looper, such as the main thread.
                handler.sendResponse(status, text);
            }
        });
    }

    private static String withQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + encode(params);
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
