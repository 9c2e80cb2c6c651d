/*
 * Holds the process-wide login service. initContext must be called with a configured Retrofit
 * before getLoginDataSource returns non-null. A static form map collects shared fields, and each
 * request in LoginDataSource copies them before adding its own.
 */
package com.youku.libumeng.api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Response;

import retrofit2.Retrofit;

public class LoginApiServiceManager {
    private static LoginApiServiceManager APISERVICE;
    private LoginDataSource loginDataSource;
    /**
     * Also serves as the lock in getInstance.
     */
    private static Map<String, Object> staticFormMap = new HashMap<>();
    private static boolean debugModel = false;

    private static Interceptor requestInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Passes each request through unchanged and returns its response as is.
            Response response = chain.proceed(chain.request());
            return response;
        }
    };

    public static LoginApiServiceManager getInstance() {
        synchronized (staticFormMap) {
            if (APISERVICE == null) {
                APISERVICE = new LoginApiServiceManager();
            }
        }
        return APISERVICE;
    }

    private LoginApiServiceManager() {
    }

    public void initContext(Retrofit retrofit) {
        LoginApiAuth loginApiService = retrofit.create(LoginApiAuth.class);
        loginDataSource = new LoginDataSource(loginApiService);
    }

    /**
     * Returns a fresh copy so the keys each request adds never leak into the shared map.
     */
    static Map<String, Object> getStaticFormMap() {
        Map<String, Object> map = new HashMap<>();
        if (null != staticFormMap && staticFormMap.size() > 0) {
            map.putAll(staticFormMap);
        }
        return map;
    }

    /**
     * A later put with the same key replaces the earlier value for all later requests.
     */
    public static void setStaticFormMap(String key, String value) {
        staticFormMap.put(key, value);
    }

    public static void setStaticFormMap(Map<String, Object> formMap) {
        if (null != formMap && formMap.size() > 0) {
            staticFormMap.putAll(formMap);
        }
    }

    public LoginDataSource getLoginDataSource() {
        return loginDataSource;
    }
}
