/*
 * Builds one shared OkHttp client and Retrofit instance, creates the REST interfaces from it and
 * wraps them in data source objects handed out by getters. The constructor runs once, on the first
 * getInstance call, and reads cacheDirPath, interceptorList and API_BASE_URL at that moment. So
 * init, addInterceptor and setAipState only reach the client when they run before it. A static map
 * of app and device parameters is filled in the constructor. Every data source copies it into its
 * request bodies through getStaticFormMap, and it is also handed to LoginApiServiceManager, which
 * receives the Retrofit instance too.
 */
package com.youku.app.wanju.api;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.mcxiaoke.packer.helper.PackerNg;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.base.util.Device;
import com.youku.base.util.NetUtil;
import com.youku.base.util.Profile;
import com.youku.base.util.StringUtil;
import com.youku.libumeng.api.LoginApiServiceManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * apiManager
 */
public class ApiServiceManager {
    private static final int API_PLATFORM = 2; //android:2
    private static ApiServiceManager APISERVICE;
    private static final String API_BASE_DEV = "http://api-test.example/v1.0/";
    private static final String API_BASE_PRE = "http://api-test.example/v1.0/";
    private static final String API_BASE_OFFICAL = "http://api.example/v1.0/";
    private static final String API_USERAGREEMENT_URL = "http://api.example/page/v/agreement";
    /**
     * Start value: the wanju.api.url system property if set, otherwise the production base.
     */
    private static String API_BASE_URL = System.getProperty("wanju.api.url", "http://api.example/v1.0/");

    private static String VERSION_NAME = "1.0";//api版本号
    public static long TIME_DISTANCE = 0;//系统时差
    private static String USER_AGENT = "wanju";
    private static final int TIMEOUT_CONNECT = 20;//二十秒
    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024; //50MB
    /**
     * 7*24*60*60 = 604,800 seconds, sent as max-stale when there is no connection.
     */
    private static final int TIMEOUT_DISCONNECT = 7*24*60*60; //一周

    /**
     * Set by init; the constructor puts the HTTP cache in its "http" subdirectory, so init must
     * run before the first getInstance.
     */
    private static String cacheDirPath;
    private static List<Interceptor> interceptorList;
    private static OkHttpClient httpClient;
    private static Retrofit.Builder builder;
    private IndexDataSource commonDataSource;
    private UserDataSource restApiUser;
    private VideoDataSource videoDataSource;
    private SearchDataSource searchDataSource;
    private MessageDataSource messageDataSource;
    private TaskDataSource taskDataSource;

    /**
     * 静态参数
     */
    private static Map<String, Object> staticFormMap = new HashMap<>();

    /**
     * "test" selects the dev base, "test2" the pre-release base, and anything else the production
     * one; the system property then overrides the choice. Retrofit keeps the base it got at
     * construction, so only calls made before the first getInstance change where requests go.
     */
    public static void setAipState(String apiState) {
        if ("test".equals(apiState)) {
            API_BASE_URL = API_BASE_DEV;
        } else if ("test2".equals(apiState)) {
            API_BASE_URL = API_BASE_PRE;
        } else {
            API_BASE_URL = API_BASE_OFFICAL;
        }
        API_BASE_URL = System.getProperty("wanju.api.url", API_BASE_URL);
    }

    /**
     * 初始化
     *
     * @param application 初始化
     */
    public static void init(Application application, Interceptor... interceptors) {
        if (cacheDirPath == null) {
            cacheDirPath = application.getCacheDir().getAbsolutePath();
        }
        if (interceptors != null && interceptors.length > 0) {
            for (Interceptor in : interceptors) {
                if (in != null) {
                    addInterceptor(in);
                }
            }
        }
        getInstance();
    }

    /**
     * 单例模式
     *
     * @return api接口
     */
    public static ApiServiceManager getInstance() {
        synchronized (VERSION_NAME) {
            if (null == APISERVICE) {
                APISERVICE = new ApiServiceManager();
            }
        }
        return APISERVICE;
    }

    /**
     * 构造方法
     */
    private ApiServiceManager() {
        initStaticFormMap();
        // For example, release 9 and model X1 end it with ";9;X1"; requestInterceptor sends it on
        // every request.
        USER_AGENT = "Wanju;" + "1.4.8"
                + ";" + "Android"
                + ";" + android.os.Build.VERSION.RELEASE
                + ";" + android.os.Build.MODEL;

        File cacheDir = new File(cacheDirPath, "http");
        Cache cache = new Cache(cacheDir, DISK_CACHE_SIZE);
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder().cache(cache);
        if (!StringUtil.isNull(interceptorList)) {
            for (Interceptor in : interceptorList) {
                okBuilder.addInterceptor(in);
            }
        }
        // Added ahead of requestInterceptor, so it logs requests without the headers that
        // interceptor adds.
        if (Profile.DEBUG) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okBuilder.addInterceptor(loggingInterceptor);
        }
        // requestInterceptor is an instance field initialised before this constructor body runs,
        // so it is already set here.
        okBuilder.addInterceptor(requestInterceptor);

        // As a network interceptor, the Cache-Control rewrite acts on server responses before the
        // cache stores them. The offline interceptor runs as the last application interceptor,
        // just before the cache is consulted.
        httpClient = okBuilder
                .connectTimeout(TIMEOUT_CONNECT, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_CONNECT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_CONNECT, TimeUnit.SECONDS)
                .addNetworkInterceptor(REWRITE_RESPONSE_INTERCEPTOR)
                .addInterceptor(REWRITE_RESPONSE_INTERCEPTOR_OFFLINE)
                .cache(cache)
                .build();

        builder = new Retrofit.Builder();
        Retrofit retrofit = builder
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(API_BASE_URL)
                .client(httpClient)
                // answers reach the callbacks on the main thread, on any host, as they do on a device
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .build();
        /**
         * 构造采用通用api
         */
        RestApiCommon restApiCommon = retrofit.create(RestApiCommon.class);
        RestApiUser restApi = retrofit.create(RestApiUser.class);
        RestApiAuth restApiAuth = retrofit.create(RestApiAuth.class);
        RestApiProduct restApiProduct = retrofit.create(RestApiProduct.class);
        RestApiInteraction restApiInteraction = retrofit.create(RestApiInteraction.class);
        RestApiSearch restApiSearch = retrofit.create(RestApiSearch.class);

        RestApiMessage restApiMessage = retrofit.create(RestApiMessage.class);
        RestApiTask restApiTask = retrofit.create(RestApiTask.class);
        restApiUser = new UserDataSource(restApi, restApiAuth, restApiProduct);
        commonDataSource = new IndexDataSource(restApiCommon, restApiProduct);
        videoDataSource = new VideoDataSource(restApiProduct, restApiInteraction);
        searchDataSource = new SearchDataSource(restApiSearch);
        messageDataSource = new MessageDataSource(restApiMessage);
        taskDataSource = new TaskDataSource(restApiTask);
        // The login module shares this Retrofit, so its calls use the same client, interceptors
        // and cache.
        LoginApiServiceManager.getInstance().initContext(retrofit);
    }

    /**
     * 添加拦截器
     * @param interceptor
     */
    public static void addInterceptor(Interceptor interceptor) {
        if (interceptorList == null) {
            interceptorList = new ArrayList<>();
        }
        interceptorList.add(interceptor);
    }

    /**
     * 缓存超时机制
     */
    public static final Interceptor REWRITE_RESPONSE_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response originalResponse = chain.proceed(chain.request());
            String cacheControl = originalResponse.header("Cache-Control");
            if (cacheControl == null) {//没有缓存
                originalResponse = originalResponse.newBuilder()
                        .header("Cache-Control", "public, max-age=" + 20)
                        .build();
            }
            return originalResponse;
        }
    };

    /**
     * 缓存离线机制
     */
    public static final Interceptor REWRITE_RESPONSE_INTERCEPTOR_OFFLINE = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (!NetUtil.hasInternet()) {
                request = request.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + TIMEOUT_DISCONNECT)
                        .build();
            }
            return chain.proceed(request);
        }
    };

    /**
     * 请求拦截器
     * 添加请求头
     */
    private Interceptor requestInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder requestBuilder = request.newBuilder()
                    .addHeader("User-Agent", USER_AGENT)
                    .addHeader("Connection", "keep-alive")
                    .addHeader("Accept", "*/*")
                    .addHeader("Referer", API_BASE_URL);
            if (LoginManager.getInstance().isLogin() && !TextUtils.isEmpty(LoginManager.getInstance().getCookie())) {
                requestBuilder.addHeader("Cookie", LoginManager.getInstance().getCookie());
            }

            request = requestBuilder
                    .build();
            Response response = chain.proceed(request);
            return response;
        }
    };


    /**
     * Clears and refills the shared map, so entries added by setStaticFormMap are lost. Operator
     * and network are left out when empty.
     */
    public void initStaticFormMap() {
        if (staticFormMap == null){
            staticFormMap = new HashMap<>();
        }
        staticFormMap.clear();
        staticFormMap.put("pid", "YOUR_PID");
        staticFormMap.put("pf", API_PLATFORM);
        staticFormMap.put("channel", PackerNg.getMarket(YoukuApplication.getInstance(), "360"));
        staticFormMap.put("version_code", 19);
        staticFormMap.put("v", "1.4.8");
        staticFormMap.put("guid", Profile.GUID);
        staticFormMap.put("os", "Android");
        staticFormMap.put("release", Build.VERSION.RELEASE);
        staticFormMap.put("model", Build.MODEL);
        // For example, a MAC "aa:bb" is sent as "aa%3Abb"; a null MAC gives an empty string.
        staticFormMap.put("mac", URLEncoder(Device.mac));
        staticFormMap.put("imei", Device.imei);

        if (!TextUtils.isEmpty(Device.operator)) {
            staticFormMap.put("operator", Device.operator);
        }

        if (!TextUtils.isEmpty(Device.network)) {
            staticFormMap.put("network", Device.network);
        }

        LoginApiServiceManager.getInstance().setStaticFormMap(staticFormMap);
    }

    /**
     * UTF-8 form encoding, so "a b" becomes "a+b"; null or empty input, or an encoding failure,
     * yields an empty string.
     */
    public static String URLEncoder(String str) {
        String utf8Str = "";
        if (str != null && str.length() != 0) {
            try {
                utf8Str = URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            } catch(NullPointerException e){
            }

        }
        return utf8Str;
    }

    /**
     * Inverse of URLEncoder: "a+b%3Ac" gives "a b:c"; null or empty input, or an encoding failure,
     * yields an empty string.
     */
    public static String URLDecoder(String str) {
        String utf8Str = "";
        if (str == null || str.length() == 0) {
            return utf8Str;
        }
        try {
            utf8Str = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        } catch(NullPointerException e){
        }
        return utf8Str;
    }


    /**
     * Returns a new HashMap on each call, so callers can add their own keys without changing the
     * shared map.
     */
    public static Map<String, Object> getStaticFormMap() {
        Map<String, Object> bodyMap = new HashMap<>();
        if (null == staticFormMap)
            return bodyMap;

        if (staticFormMap != null && staticFormMap.size() > 0)
            bodyMap.putAll(staticFormMap);
        return bodyMap;
    }

    /**
     * Skips a null or empty key or value. Otherwise the entry joins every later request body, and
     * the map is handed to the login module again.
     */
    public void setStaticFormMap(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        staticFormMap.put(key, value);
        LoginApiServiceManager.getInstance().setStaticFormMap(staticFormMap);
    }

    public void removeStaticFormMap(String key){

        if(staticFormMap.containsKey(key)){
            staticFormMap.remove(key);
        }
    }

    /**
     * These getters return the objects built once in the constructor, shared by all callers.
     */
    public UserDataSource getUserApi() {
        return restApiUser;
    }

    public IndexDataSource getCommonDataSource() {
        return commonDataSource;
    }

    public VideoDataSource getVideoDataSource() {
        return videoDataSource;
    }

    public SearchDataSource getSearchDataSource() {
        return searchDataSource;
    }

    public MessageDataSource getMessageDataSource() {
        return messageDataSource;
    }

    public static String getApiBaseUrl(){
        return API_BASE_URL;
    }

    public static String getApiAgreementUrl(){
        return System.getProperty("wanju.api.url") == null ? API_USERAGREEMENT_URL : java.net.URI.create(API_BASE_URL).resolve("../page/v/agreement").toString();
    }

    public TaskDataSource getTaskDataSource() {
        return taskDataSource;
    }
}
