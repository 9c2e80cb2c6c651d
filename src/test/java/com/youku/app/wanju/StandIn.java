package com.youku.app.wanju;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Starts the stand-in API host (stubs/standin) once a JVM, on the port the build reserved and named in
 * -Dwanju.api.url, and waits for Retrofit answers, which arrive on the main looper.
 */
public final class StandIn {
    /** Once a JVM: each Robolectric sandbox has its own statics, so the mark is a system property. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.started") == null) {
            standin.StandInServer.start(Integer.getInteger("standin.port"));
            System.setProperty("standin.started", "true");
        }
    }

    /** What a call answered: a response, or the failure. */
    public static final class Answer<T> implements Callback<T> {
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            result.set(response);
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            result.set(t);
        }

        public Object await() throws InterruptedException {
            for (int i = 0; i < 500 && result.get() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return result.get();
        }

        @SuppressWarnings("unchecked")
        public T body() throws InterruptedException {
            Object r = await(); if (r instanceof Throwable) throw new AssertionError((Throwable) r); return ((Response<T>) r).body();
        }
    }
}
