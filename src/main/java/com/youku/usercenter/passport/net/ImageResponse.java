package com.youku.usercenter.passport.net;

import java.net.HttpURLConnection;

/**
 * The answer of one request: the connection it came on, for its status and headers.
 */
public class ImageResponse {

    private final HttpURLConnection mConnection;

    ImageResponse(HttpURLConnection connection) {
        mConnection = connection;
    }

    public HttpURLConnection getConnection() {
        return mConnection;
    }
}
