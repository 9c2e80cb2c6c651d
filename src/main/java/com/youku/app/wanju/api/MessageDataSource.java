/*
 * Wraps the RestApiMessage calls for red-dot markers and the user's message list. Each method
 * copies ApiServiceManager's static form map and enqueues one call whose answer reaches the
 * callback. Page type, red-point type and message ids travel as separate call arguments rather
 * than body entries, except that clearRedPoint puts an optional page_type into the body.
 */
package com.youku.app.wanju.api;

import android.support.annotation.Nullable;

import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.MessageResponse;
import com.youku.app.wanju.api.response.RedPointResponse;
import com.youku.app.wanju.vo.PageInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * 用户信息数据获取
 */
public class MessageDataSource extends DataSource{
    private RestApiMessage restApiMessage;

    /**
     * Values 1, 2 and 4 are distinct bits, and PAGE_TYPE_ALL = 7 equals 1|2|4.
     */
    public static final int PAGE_TYPE_HOME = 1;
    public static final int PAGE_TYPE_MINE = 2;
    public static final int PAGE_TYPE_MESSAGE = 4;
    public static final int PAGE_TYPE_ALL = 7;
    public MessageDataSource(RestApiMessage restApiMessage){
        this.restApiMessage = restApiMessage;
    }

    /**
     * 获取用户消息红点
     * @param page_type 页面类型：页面类型	1：首页标识 2：我的标识 4：消息中心标识 7：全局标识（会覆盖其他标识）
     */
    public void getRedPoint(int page_type, Callback<ApiResponse<RedPointResponse>> callback){
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();

        Call<ApiResponse<RedPointResponse>> call = restApiMessage.getRedpoint(page_type, bodyMap);
        call.enqueue(callback);
    }

    /**
     * 清零消息红点
     * @param page_type  页面类型：页面类型	1：首页标识 2：我的标识 4：消息中心标识 7：全局标识（会覆盖其他标识）
     * @param redpoint_type 消息类型
     */
    public void clearRedPoint(@Nullable Integer page_type, int redpoint_type, Callback<ApiResponse<RedPointResponse>> callback) {
        // page_type is optional: null leaves it out of the body, while redpoint_type is always
        // passed.
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        if(page_type!=null) bodyMap.put("page_type", page_type);

        Call<ApiResponse<RedPointResponse>> call = restApiMessage.clearRedpoint(redpoint_type, bodyMap);
        call.enqueue(callback);
    }

    /**
     * 获取用户消息列表
     * @param pageInfo
     */
    public void getUserMessages(PageInfo pageInfo, Callback<ApiResponse<MessageResponse>> callback){
        // Unlike the IndexDataSource calls, a null pageInfo is allowed here and simply sends no
        // paging keys.
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();

        if(pageInfo!=null){
            bodyMap.putAll(getCommonPageMap(pageInfo));
        }

        Call<ApiResponse<MessageResponse>> call = restApiMessage.getUserMessage(bodyMap);
        call.enqueue(callback);
    }

    /**
     * 批量读取用户消息
     * @param msgids 消息ids
     */
    public void readUserMessages(String msgids,  Callback<ApiResponse> callback){
        // msgids is passed through unchanged, so its format is up to the caller.
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();

        Call<ApiResponse> call = restApiMessage.readUserMessage(msgids, bodyMap);
        call.enqueue(callback);
    }

    /**
     * 批量删除用户消息
     * @param msgids 消息ids
     */
    public void deleteUserMessages(String msgids,  Callback<ApiResponse> callback){
        // Same shape as readUserMessages, but it calls the delete endpoint.
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();

        Call<ApiResponse> call = restApiMessage.deleteUserMessage(msgids, bodyMap);
        call.enqueue(callback);
    }

}
