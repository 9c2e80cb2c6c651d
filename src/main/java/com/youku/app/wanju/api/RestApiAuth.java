/*
 * Declares the Retrofit endpoints for login, WeChat bind-or-login, logout and fetching cloud and
 * OSS upload tokens; each one posts its map as a form-encoded body and returns a Call that the
 * caller must execute or enqueue.
 */
package com.youku.app.wanju.api;

import com.youku.app.wanju.api.response.AliOssUploadTokenResponse;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.CloudTokenResponse;
import com.youku.app.wanju.api.response.LoginResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 描述:用户认证相关rest api
 */

public interface RestApiAuth {

    @FormUrlEncoded
    @POST("auth/login")
    Call<ApiResponse<LoginResponse>> login(@FieldMap Map<String, Object> paramsMap);

    /**
     * Unlike login and the two token calls, wechatLogin and logout leave the ApiResponse data
     * untyped.
     */
    @FormUrlEncoded
    @POST("auth/weixin_bindorlogin")
    Call<ApiResponse> wechatLogin(@FieldMap Map<String, Object> paramsMap);

    @FormUrlEncoded
    @POST("user/logout")
    Call<ApiResponse> logout(@FieldMap Map<String, Object> paramsMap);

    @FormUrlEncoded
    @POST("user/get_cloud_token")
    Call<ApiResponse<CloudTokenResponse>> getCloudToken(@FieldMap Map<String, Object> paramsMap);

    @FormUrlEncoded
    @POST("upload/get_token")
    Call<ApiResponse<AliOssUploadTokenResponse>> getAliOssToken(@FieldMap Map<String, Object> paramsMap);
}
