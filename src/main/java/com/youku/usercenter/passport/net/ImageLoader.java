/*
 * Starts a GET for the URL through an HttpTask and adapts the request's listener to this one:
 * onResponse becomes onSuccess with the body bytes and onError becomes onFailure. load returns at
 * once, and the listener is called on a worker thread, not the main thread.
 */
package com.youku.usercenter.passport.net;

/**
 * Downloads an image's bytes on a worker thread.
 */
public class ImageLoader {

    public interface ImageLoadListener {

        void onStart(ImageResponse response);

        void onSuccess(ImageResponse response, byte[] data);

        void onFailure(ImageResponse response);
    }

    public static void load(String url, final ImageLoadListener listener) {
        // No parameters or headers are added, so the URL is fetched exactly as given.
        new HttpTask(new HttpRequest(url, false), new HttpRequest.ImageLoadListener() {
            @Override
            public void onStart(ImageResponse response) {
                listener.onStart(response);
            }

            @Override
            public void onResponse(ImageResponse response, byte[] body) {
                listener.onSuccess(response, body);
            }

            @Override
            public void onError(ImageResponse response) {
                listener.onFailure(response);
            }
        }).execute();
    }
}
