/*
 * Signs each outgoing request with a server-adjusted timestamp and an MD5 over method, path,
 * timestamp and a fixed key, and keeps the clock offset in step with the server. Any intercept
 * that finds no offset yet runs syncTimeStamp, which fetches the server time and stores
 * local-minus-server seconds in timeDistance and ApiServiceManager.TIME_DISTANCE. Until a sync
 * succeeds, requests go out unsigned; a 410 reply starts a new sync, but that reply is still
 * returned unchanged.
 */
package com.youku.app.wanju.api;

import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.base.security.MD5Util;
import com.youku.base.util.Logger;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 描述：请求参数签名
 */
public class SignInterceptor implements Interceptor {


    private final static String NEWSECRET = "YOUR_SIGN_SECRET"; //密钥
    private final static String SECRET_TYPE = "md5";

    private boolean isRequestTime = false;
    /**
     * Integer.MIN_VALUE means no offset yet; it stays so while syncs fail, so every request tries
     * again.
     */
    private long timeDistance = Integer.MIN_VALUE;

    @Override
    public synchronized Response intercept(Chain chain) throws IOException {
        if(timeDistance == Integer.MIN_VALUE && !isRequestTime){
            syncTimeStamp();
        }
        Request request = chain.request();
        HttpUrl url = request.url();
        if(timeDistance != Integer.MIN_VALUE){
            try{
                String qs;
                HttpUrl.Builder builder = url.newBuilder();
                // Estimated server time in seconds: local 1005 with timeDistance 10 (local 1000,
                // server 990 at sync) gives 995.
                String timeStamp = String.valueOf(System.currentTimeMillis() / 1000 - timeDistance);
                // Only the encoded path is signed, not the query string.
                qs = request.method() + ":" + builder.build().encodedPath() + ":" + timeStamp + ":" + NEWSECRET;
                String sign = MD5Util.getMD5Str(qs);
                builder.addQueryParameter("_t_", timeStamp);
                builder.addQueryParameter("e", SECRET_TYPE);
                builder.addQueryParameter("_s_", sign);
                request = request.newBuilder().url(builder.build()).build();
            }catch (Exception e){
                Logger.e("WARN: params sign failed");
            }
        }

        Response response = chain.proceed(request);

        //这里需要校准时间戳
        if(response != null && response.code() == 410){
            if(!isRequestTime){
                syncTimeStamp();
            }
        }
        return response;
    }

    public void syncTimeStamp(){
        try {
            isRequestTime = true;
            retrofit2.Response<ApiResponse> response = ApiServiceManager.getInstance().getCommonDataSource().signTimeSync();
            if (response == null || !response.isSuccessful()) {
                return;
            }
            ApiResponse selectionResponse = response.body();
            if (response != null && ((ApiResponse) selectionResponse).data != null) {
                JSONObject dataObj = new JSONObject(((ApiResponse) selectionResponse).data.toString());
                long serverTimeStamp = dataObj.optLong("time");
                timeDistance = (System.currentTimeMillis() / 1000 - serverTimeStamp);
                //保存timeDistance用于端上计时
                ApiServiceManager.TIME_DISTANCE = timeDistance;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            isRequestTime = false;
        }
    }

}
