package com.youku.app.wanju.api;

import com.youku.app.wanju.api.response.AddProductResponse;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.SeriesResponse;
import com.youku.app.wanju.api.response.VideoDetailResponse;
import com.youku.app.wanju.api.response.VideosResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 描述：关于作品的相关api
 */

public interface RestApiProduct {

    /**
     * 投稿
     */
    @FormUrlEncoded
    @POST("user/add_product")
    Call<ApiResponse<AddProductResponse>> addProduct(@FieldMap Map<String, Object> paramsMap);

    /**
     * 获取作品详情
     */
    @GET("api/get_product_detail")
    Call<ApiResponse<VideoDetailResponse>> getProductDetail(@QueryMap Map<String, Object> hashMap);

    /**
     * 获取作品集详情
     */
    @GET("api/get_repo_detail")
    Call<ApiResponse<SeriesResponse>> getSeriesDetails(@QueryMap Map<String, Object> hashMap);

    /**
     * 作品举报
     */
    @FormUrlEncoded
    @POST("report/product")
    Call<ApiResponse> reportProduct(@FieldMap Map<String, Object> paramsMap);

    /**
     * 用户上传日志
     */
    @GET("user/log")
    Call<ApiResponse> uploadLog(@QueryMap Map<String, Object> hashMap);

    /**
     * 检测影片状态
     */
    @FormUrlEncoded
    @POST("video/check_product_status")
    Call<ApiResponse> checkVideoStatus(@FieldMap Map<String, Object> paramsMap);

    /**
     * 删除作品
     */
    @GET("user/del_product")
    Call<ApiResponse> deleteProduct(@QueryMap Map<String, Object> hashMap);

    /**
     * 视频播放统计(定时接口)
     */
    @FormUrlEncoded
    @POST("video/product_play_stat")
    Call<ApiResponse> videoPlayStatistics(@FieldMap Map<String, Object> paramsMap);

    /**
     * 素材使用产生的影片库
     */
    @GET("video/get_material_product")
    Call<ApiResponse<VideosResponse>> getMaterialProduct(@QueryMap Map<String, Object> hashMap);

    /**
     * 我订阅的合集中的作品
     */
    @GET("user/get_follow_product")
    Call<ApiResponse<VideosResponse>> getMySubscribeProducts(@QueryMap Map<String, Object> hashMap);

}
