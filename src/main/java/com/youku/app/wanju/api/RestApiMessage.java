package com.youku.app.wanju.api;

import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.MessageResponse;
import com.youku.app.wanju.api.response.RedPointResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 描述：关于消息的Api
 */

public interface RestApiMessage {

    /**
     * 获取消息列表
     */
    @GET("msg/get_user_message")
    Call<ApiResponse<MessageResponse>> getUserMessage(@QueryMap Map<String, Object> hashMap);

    /**
     * 删除消息
     * @param msgIds 删除的消息id,多个用逗号拼接：1,2,3
     */
    @FormUrlEncoded
    @POST("msg/del_user_message")
    Call<ApiResponse> deleteUserMessage(@Field("msgids") String msgIds, @FieldMap Map<String, Object> hashMap);

    /**
     * 读取某种类型的消息
     * @param msgIds 已读的消息id,多个用逗号拼接：1,2,3 如果传递为空表示当前用户的该类型消息全部已读
     */
    @FormUrlEncoded
    @POST("msg/read_user_message")
    Call<ApiResponse> readUserMessage(@Field("msgids") String msgIds, @FieldMap Map<String, Object> hashMap);

    /**
     * 获取六种消息类型某个消息总数(消息类型:点赞、评论、@我、粉丝、系统、活动)、小红点
     * @param pageType 消息页面类型(端上和服务端对应):
     *                 0 未定义
     *                 1 个人中心的消息入口
     *                 2 个人中心的点赞入口
     *                 3 个人中心的评论入口
     *                 4 个人中心的@我入口
     *                 5 个人中心的粉丝入口
     *                 6 个人中心的系统通知入口
     *                 7 个人中心的活动中心入口
     */
    @GET("msg/get_redpoint")
    Call<ApiResponse<RedPointResponse>> getRedpoint(@Query("page_type") int pageType, @QueryMap Map<String, Object> hashMap);

    /**
     * 消息已读(消息下拉刷新)
     * @param redpoint_type 消息类型: 0-消息总数，1-点赞，2-评论，3-@我，4-粉丝，5-系统，6-活动
     */
    @FormUrlEncoded
    @POST("msg/clear_redpoint")
    Call<ApiResponse<RedPointResponse>> clearRedpoint(@Field("redpoint_type") int redpoint_type, @FieldMap Map<String, Object> hashMap);

}
