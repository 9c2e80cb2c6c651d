/*
 * Runs one HttpRequest on a shared pool. execute returns at once, and perform, with each listener
 * call, runs on a pool thread. The nested ImageLoadListener adds nothing to the request's
 * listener.
 */
package com.youku.usercenter.passport.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a request on a worker thread; the listener is called there.
 */
public class HttpTask implements Runnable {

    public interface ImageLoadListener extends HttpRequest.ImageLoadListener {
    }

    /**
     * Static and unbounded: threads are created as needed and reused, and all tasks share them.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final HttpRequest mRequest;

    private final HttpRequest.ImageLoadListener mListener;

    public HttpTask(HttpRequest request, HttpRequest.ImageLoadListener listener) {
        mRequest = request;
        mListener = listener;
    }

    public void execute() {
        EXECUTOR.execute(this);
    }

    @Override
    public void run() {
        mRequest.perform(mListener);
    }
}
