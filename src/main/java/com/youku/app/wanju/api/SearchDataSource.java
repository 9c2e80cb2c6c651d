/*
 * Builds form bodies for the multi-type and single-type search endpoints and sends them
 * asynchronously through the injected RestApiSearch. Each call starts from ApiServiceManager's
 * static form map, adds the paging fields from getCommonPageMap, then the search type and query,
 * and hands the Call to the caller's callback.
 */
package com.youku.app.wanju.api;

import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.SearchResponse;
import com.youku.app.wanju.vo.PageInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * 描述:搜索相关的数据请求
 */
public class SearchDataSource extends DataSource {



    public static final int All_SEARCH_TYPE = 6;
    /**
     * Codes 1 to 5 match the type values the search endpoints document for user, work, collection,
     * material and general material.
     */
    public static final int USER_SEARCH_TYPE = 1;
    public static final int PRODUCT_SEARCH_TYPE = 2;
    public static final int SERIES_SEARCH_TYPE = 3;
    public static final int MATERIAL_SEARCH_TYPE = 4;
    public static final int MATERIAL_PRODUCT_SEARCH_TYPE = 5;


    private RestApiSearch restApiSearch;

    public SearchDataSource(RestApiSearch restApi) {
        restApiSearch = restApi;
    }

    public void multi_search(String query, String type, PageInfo pageInfo, Callback<ApiResponse<SearchResponse>> callback){
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.putAll(getCommonPageMap(pageInfo));
        // Set after the paging fields, so a types or query key from the page map would be
        // overwritten; types is the comma-joined code list, e.g. "1,2".
        bodyMap.put("types", type);
        bodyMap.put("query", query);

        Call<ApiResponse<SearchResponse>> call = restApiSearch.multi_search(bodyMap);

        // enqueue returns at once; the result or failure arrives only through callback.
        call.enqueue(callback);
    }

    public void single_search(String query, int type, PageInfo pageInfo, Callback<ApiResponse<SearchResponse>> callback){
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.putAll(getCommonPageMap(pageInfo));
        bodyMap.put("type", type);
        bodyMap.put("query", query);

        Call<ApiResponse<SearchResponse>> call = restApiSearch.single_search(bodyMap);

        call.enqueue(callback);
    }


}
