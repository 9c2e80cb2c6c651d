/*
 * Declares the Retrofit endpoints for user profiles, works, likes, follows, blacklist, privacy
 * settings, reports, subtitles, message lists, favorites, avatar upload and raw file download. GET
 * and DELETE methods put their map into the URL query string, while FormUrlEncoded POST methods
 * send it as a form body. Some paths are declared more than once with different response typing:
 * privacy/blacklist_add and privacy/blacklist_del appear in both typed and untyped form, and
 * user/del_product is the same path RestApiProduct.deleteProduct calls. downloadSmallFile takes a
 * full URL through @Url, which replaces the base path, and returns the raw ResponseBody.
 */
package com.youku.app.wanju.api;

import com.youku.app.wanju.api.response.AddDelBlackListResponse;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.AttentionInfoResponse;
import com.youku.app.wanju.api.response.BlackListResponse;
import com.youku.app.wanju.api.response.GetLinesResponse;
import com.youku.app.wanju.api.response.ImgResponse;
import com.youku.app.wanju.api.response.SecretStatusResponse;
import com.youku.app.wanju.api.response.SeriesResponse;
import com.youku.app.wanju.api.response.VideosResponse;
import com.youku.app.wanju.db.model.UserInfo;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 描述：用户相关接口
 */

public interface RestApiUser {

    /**
     * 根据用户id获取我的信息
     */
    @GET("user/get_user_info")
    Call<ApiResponse<UserInfo>> getUserInfo(@QueryMap Map<String, Object> hashMap);

    /**
     * 根据用户id获取用户作品库
     */
    @GET("user/get_favorite_repo")
    Call<ApiResponse<SeriesResponse>> getMySeriesInfo(@QueryMap Map<String, Object> hashMap);

    /**
     * 根据用户id获取用户收藏作品库
     */
    @GET("user/get_favorite_product")
    Call<ApiResponse<VideosResponse>> getMyProductInfo(@QueryMap Map<String, Object> hashMap);

    /**
     * 根据用户id获取用户作品
     */
    @GET("user/get_product")
    Call<ApiResponse<VideosResponse>> getWorksInfo(@QueryMap Map<String, Object> hashMap);

    /**
     * 作品点赞
     */
    @FormUrlEncoded
    @POST("like/add_product")
    Call<ApiResponse> praiseProduct(@FieldMap Map<String, Object> paramsMap);

    /**
     * 作品取消点赞
     */
    @DELETE("like/del_product")
    Call<ApiResponse> unPraiseProduct(@QueryMap Map<String, Object> hashMap);

    /**
     * 添加关注
     */
    @FormUrlEncoded
    @POST("follow/follow")
    Call<ApiResponse<AttentionInfoResponse>> addAttention(@FieldMap Map<String, Object> paramsMap);

    /**
     * 取消关注
     */
    @FormUrlEncoded
    @POST("follow/cancel_follow")
    Call<ApiResponse> cancelAttention(@FieldMap Map<String, Object> paramsMap);

    /**
     * 获取关注列表
     */
    @FormUrlEncoded
    @POST("follow/get_follow")
    Call<ApiResponse<AttentionInfoResponse>> getAttentionInfo(@FieldMap Map<String, Object> paramsMap);

    /**
     * 获取热门关注列表
     */
    @FormUrlEncoded
    @POST("follow/get_hot_follow")
    Call<ApiResponse<AttentionInfoResponse>> getHotAttentionInfo(@FieldMap Map<String, Object> paramsMap);

    /**
     * 获取粉丝列表
     */
    @FormUrlEncoded
    @POST("follow/get_followed")
    Call<ApiResponse<AttentionInfoResponse>> getAttentionInfoed(@FieldMap Map<String, Object> paramsMap);

    /**
     * 获取黑名单
     */
    @FormUrlEncoded
    @POST("privacy/blacklist_list")
    Call<ApiResponse<BlackListResponse>> getBlackList(@FieldMap Map<String, Object> paramsMap);

    /**
     * 添加黑名单
     */
    @FormUrlEncoded
    @POST("privacy/blacklist_add")
    Call<ApiResponse<AddDelBlackListResponse>> addBlacklist(@FieldMap Map<String, Object> paramsMap);

    /*** 
     * 移除黑名单
     */
    @FormUrlEncoded
    @POST("privacy/blacklist_del")
    Call<ApiResponse<AddDelBlackListResponse>> delBlackList(@FieldMap Map<String, Object> paramsMap);

    /**
     * 搜索添加黑名单
     */
    @FormUrlEncoded
    @POST("privacy/blacklist_add")
    Call<ApiResponse> add_blacklist(@FieldMap Map<String, Object> paramsMap);

    /**
     * 搜索移除黑名单
     */
    @FormUrlEncoded
    @POST("privacy/blacklist_del")
    Call<ApiResponse> del_blacklist(@FieldMap Map<String, Object> paramsMap);

    /**
     * 获取个人隐私设置状态
     */
    @FormUrlEncoded
    @POST("privacy/get_status")
    Call<ApiResponse<SecretStatusResponse>> getSecretStatus(@FieldMap Map<String, Object> paramsMap);

    /**
     * 设置个人隐私设置状态
     */
    @FormUrlEncoded
    @POST("privacy/set_status")
    Call<ApiResponse<SecretStatusResponse>> setSecretStatus(@FieldMap Map<String, Object> paramsMap);

    /**
     * 用户举报
     */
    @FormUrlEncoded
    @POST("report/user")
    Call<ApiResponse> reportUser(@FieldMap Map<String, Object> paramsMap);

    /**
     * 用户反馈意见
     */
    @FormUrlEncoded
    @POST("report/feedback")
    Call<ApiResponse> feedBack(@FieldMap Map<String, Object> paramsMap);

    /**
     * 获取用户字幕
     */
    @FormUrlEncoded
    @POST("material/get_lines")
    Call<ApiResponse<GetLinesResponse>> getSubtitles(@FieldMap Map<String, Object> paramsMap);

    /**
     * 添加字幕
     */
    @FormUrlEncoded
    @POST("upload/add_srt")
    Call<ApiResponse> uploadSubtitle(@FieldMap Map<String, Object> paramsMap);

    /**
     * 获取评论
     */
    @GET("msg/get_product_comment")
    Call<ApiResponse<VideosResponse>> getCommentInfo(@QueryMap Map<String, Object> hashMap);

    /**
     * 获取@我
     */
    @GET("msg/get_product_mention")
    Call<ApiResponse<VideosResponse>> getAtMeInfo(@QueryMap Map<String, Object> hashMap);

    /**
     * 获取点赞
     */
    @GET("msg/get_product_like")
    Call<ApiResponse<VideosResponse>> getLikeInfo(@QueryMap Map<String, Object> hashMap);

    /**
     * 更新用户信息
     */
    @FormUrlEncoded
    @POST("user/edit")
    Call<ApiResponse> updateUser(@FieldMap Map<String, Object> paramsMap);

    /**
     * 上传头像
     */
    @Multipart
    @POST("upload/add_image")
    Call<ApiResponse<ImgResponse>> uploadImage(@Part MultipartBody.Part file);


    @POST("upload/add_image")
    Call<ApiResponse<ImgResponse>> uploadImage(@Body MultipartBody multipartBody);

    /**
     * 下载小文件
     * @param fileUrl 文件的URL
     */
    @GET
    Call<ResponseBody> downloadSmallFile(@Url String fileUrl);


    /**
     * 获取推荐关注
     */
    @GET("api/get_reco_follows")
    Call<ApiResponse<AttentionInfoResponse>> getRecommendAttentions(@QueryMap Map<String, Object> hashMap);

    /**
     * 删除所有作品库收藏
     */
    @DELETE("favorite/del_all_repo")
    Call<ApiResponse> deleteAllRepoFavorite(@QueryMap Map<String, Object> hashMap);

    /**
     * 删除某一个或者几个作品库收藏
     */
    @DELETE("favorite/batch_del_repo")
    Call<ApiResponse> deleteBatchRepoFavorite(@QueryMap Map<String, Object> hashMap);

    /**
     * 删除某一个作品库收藏
     */
    @DELETE("favorite/del_repo")
    Call<ApiResponse> deleteRepoFavorite(@QueryMap Map<String, Object> hashMap);

    /**
     * 添加作品库收藏
     */
    @FormUrlEncoded
    @POST("favorite/add_repo")
    Call<ApiResponse> addRepoFavorite(@FieldMap Map<String, Object> paramsMap);

    /**
     * 删除指定作品收藏
     */
    @DELETE("favorite/del_product")
    Call<ApiResponse> deleteProductFavorite(@QueryMap Map<String, Object> hashMap);

    /**
     * 删除多个指定作品收藏
     */
    @DELETE("favorite/batch_del_product")
    Call<ApiResponse> deleteBatchProductFavorite(@QueryMap Map<String, Object> hashMap);

    /**
     * 删除所有作品收藏
     */
    @DELETE("favorite/del_all_product")
    Call<ApiResponse> deleteAllProductFavorite(@QueryMap Map<String, Object> hashMap);

    /**
     * 添加作品收藏
     */
    @FormUrlEncoded
    @POST("favorite/add_product")
    Call<ApiResponse> addProductFavorite(@FieldMap Map<String, Object> paramsMap);

    /**
     * 删除作品
     */
    @GET("user/del_product")
    Call<ApiResponse> delProduct(@QueryMap Map<String, Object> hashMap);
}
