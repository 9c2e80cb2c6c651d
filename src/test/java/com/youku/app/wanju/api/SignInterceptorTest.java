/*
 * Sends one request through SignInterceptor and captures the URL that reaches the network. It then
 * checks the three signing parameters. The first is e=md5, and the second is _t_, the time in
 * seconds within 5 of the local clock. The third is _s_, the MD5 of the method, encoded path, that
 * time and the signing secret, joined by colons.
 */
package com.youku.app.wanju.api;

import static org.junit.Assert.assertEquals;

import com.youku.app.wanju.StandIn;
import com.youku.base.security.MD5Util;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInterceptorTest {

    @Test
    public void signsEachRequestWithTheServersTime() throws Exception {
        StandIn.start();
        final AtomicReference<HttpUrl> sent = new AtomicReference<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new SignInterceptor())
                .addNetworkInterceptor(chain -> {
                    sent.set(chain.request().url());
                    return chain.proceed(chain.request());
                }).build();
        // The base URL is joined to the path directly, so it must end with a slash.
        String base = System.getProperty("wanju.api.url");
        client.newCall(new Request.Builder().url(base + "video/get_dialect_list").build()).execute().close();

        HttpUrl url = sent.get();
        assertEquals("md5", url.queryParameter("e"));
        long t = Long.parseLong(url.queryParameter("_t_"));
        assertEquals(System.currentTimeMillis() / 1000, t, 5);
        // For t = 1700, the signed text is "GET:" plus the encoded path plus ":1700:" plus the
        // secret.
        assertEquals(MD5Util.getMD5Str("GET:" + url.encodedPath() + ":" + t + ":YOUR_SIGN_SECRET"), url.queryParameter("_s_"));
    }
}
