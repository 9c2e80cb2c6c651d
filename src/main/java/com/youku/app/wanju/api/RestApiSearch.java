package com.youku.app.wanju.api;

import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.SearchResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 描述：搜索接口
 */

public interface RestApiSearch {

    /**
     * 多类型搜索(包括: 所有、用户、作品、作品集、素材)
     * 参数types 为多种类型，1 -> 用户，2 -> 作品，3 -> 作品集， 4 -> 素材， 5 -> 通用素材 ； 多个用‘, ’ 拼接
     * 参数query 多类型的搜索词
     */
    @FormUrlEncoded
    @POST("search/multi_find")
    Call<ApiResponse<SearchResponse>> multi_search(@FieldMap Map<String, Object> paramsMap);

    /**
     * 单类型搜索(用户、作品、作品集、通用素材)
     * 参数type  1 -> 用户，2 -> 作品，3 -> 作品集， 4 -> 素材， 5 -> 通用素材
     * 参数query 单类型的搜索词
     */
    @FormUrlEncoded
    @POST("search/find")
    Call<ApiResponse<SearchResponse>> single_search(@FieldMap Map<String, Object> paramsMap);

}
