/*
 * Declares the Retrofit login endpoints. Each one POSTs a form-encoded body built from the given
 * map to a path relative to the Retrofit base URL. Each yields a Call whose body is parsed as an
 * ApiResponse wrapping UserAuthInfo. LoginDataSource builds the maps and enqueues these calls.
 */
package com.youku.libumeng.api;

import com.youku.libumeng.api.response.ApiResponse;
import com.youku.libumeng.vo.UserAuthInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginApiAuth {

    @POST("auth/qq_bindorlogin")
    @FormUrlEncoded
    Call<ApiResponse<UserAuthInfo>> qqLogin(@FieldMap Map<String, Object> body);

    @POST("auth/weibo_bindorlogin")
    @FormUrlEncoded
    Call<ApiResponse<UserAuthInfo>> sinaLogin(@FieldMap Map<String, Object> body);

    @POST("auth/weixin_bindorlogin")
    @FormUrlEncoded
    Call<ApiResponse<UserAuthInfo>> wechatLogin(@FieldMap Map<String, Object> body);


    @POST("auth/youku_auth_cb")
    @FormUrlEncoded
    Call<ApiResponse<UserAuthInfo>> youkuH5Login(@FieldMap Map<String, Object> body);

    @POST("auth/youku_passport_login")
    @FormUrlEncoded
    Call<ApiResponse<UserAuthInfo>> youkuLogin(@FieldMap Map<String, Object> body);
}
