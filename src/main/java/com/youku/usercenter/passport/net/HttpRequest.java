/*
 * Builds a request from a URL and ordered maps of parameters and headers, then sends it with
 * HttpURLConnection and reports to a listener: onStart once the connection is set up, then
 * onResponse or onError. For a GET the form-encoded parameters are appended to the URL; for a POST
 * they are the body. Both maps are LinkedHashMaps, so parameters and headers go out in the order
 * they were added, and a repeated name replaces the earlier value.
 */
package com.youku.usercenter.passport.net;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: a GET, or a POST of its parameters as a form. perform runs it on the calling
 * thread.
 */
public class HttpRequest {

    public interface ImageLoadListener {

        void onStart(ImageResponse response);

        void onResponse(ImageResponse response, byte[] body);

        void onError(ImageResponse response);
    }

    /**
     * In milliseconds, used for both the connect and the read timeout: 15 seconds each.
     */
    private static final int TIMEOUT = 15000;

    private final String mUrl;

    private final boolean mPost;

    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

    public HttpRequest(String url, boolean post) {
        mUrl = url;
        mPost = post;
    }

    /**
     * Adds a parameter; a null value is left out.
     */
    public HttpRequest addParam(String name, String value) {
        if (value != null) {
            mParams.put(name, value);
        }
        return this;
    }

    /**
     * Like parameters, a null header value is skipped.
     */
    public HttpRequest addHeader(String name, String value) {
        if (value != null) {
            mHeaders.put(name, value);
        }
        return this;
    }

    /**
     * Sends the request. A 2xx answer goes to onResponse with its body; anything else, or a
     * connection failure, goes to onError.
     */
    public void perform(ImageLoadListener listener) {
        HttpURLConnection connection = null;
        // Stays null if the URL or the connection fails, so onError can then get a null response
        // with no onStart before it.
        ImageResponse response = null;
        // Set just before onResponse, so an exception thrown by onResponse itself is not reported
        // again through onError.
        boolean delivered = false;
        try {
            String query = encodeParams();
            String url = mUrl;
            if (!mPost && !TextUtils.isEmpty(query)) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            response = new ImageResponse(connection);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // onStart runs before the method is set and before anything is sent.
            listener.onStart(response);
            if (mPost) {
                // The method has to be set before getOutputStream, which starts the request. With
                // no parameters the body is empty.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // For a GET this is where the request is actually sent; it blocks until the status
            // line arrives or the timeout expires.
            int code = connection.getResponseCode();
            // Example: 200 or 299 go on to read the body; 199, 301 or 404 go to onError and the
            // body is never read.
            if (code < 200 || code >= 300) {
                listener.onError(response);
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Reads to end of stream in chunks of up to 4096 bytes, so the whole body is held in
            // memory before delivery.
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            byte[] data = body.toByteArray();
            delivered = true;
            listener.onResponse(response, data);
        } catch (Exception e) {
            // A failure before delivery, including one thrown by onStart, is reported through
            // onError.
            if (!delivered) {
                listener.onError(response);
            }
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return after a non-2xx code.
                connection.disconnect();
            }
        }
    }

    /**
     * Encodes keys and values as UTF-8 form data joined by '&'; an empty map gives an empty
     * string. Example: a = "x y", b = "1" gives "a=x+y&b=1".
     */
    private String encodeParams() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
