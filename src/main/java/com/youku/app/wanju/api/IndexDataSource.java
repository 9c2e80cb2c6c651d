/*
 * Wraps the home-screen, material and activity endpoints of RestApiCommon, plus two endpoints of
 * RestApiProduct. Each method starts from a fresh copy of ApiServiceManager's static form map,
 * adds its own filter, id and paging fields, and passes the map to one REST call. Most calls are
 * enqueued and report to the caller's callback on the main thread, through the executor set when
 * Retrofit was built. signTimeSync and getMaterialDetailByIds instead run on the calling thread
 * and return the Response directly.
 */
package com.youku.app.wanju.api;

import com.youku.app.wanju.api.response.ActivitiesResponse;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.CMSModulesResponse;
import com.youku.app.wanju.api.response.CollectionVideosResponse;
import com.youku.app.wanju.api.response.MaterialResponse;
import com.youku.app.wanju.api.response.SelectionListResponse;
import com.youku.app.wanju.api.response.SeriesResponse;
import com.youku.app.wanju.api.response.VideosResponse;
import com.youku.app.wanju.db.model.Activities;
import com.youku.app.wanju.vo.PageInfo;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 首页信息获取
 */
public class IndexDataSource extends DataSource {
    /**
     * Both are created by ApiServiceManager from the same Retrofit; restApiProduct is also held by
     * other data sources.
     */
    private RestApiCommon restApiCommon;
    private RestApiProduct restApiProduct;

    /**
     * Package-private, so only code in this package, such as ApiServiceManager, builds it.
     */
    IndexDataSource(RestApiCommon restApi, RestApiProduct restApiProduct) {
        this.restApiCommon = restApi;
        this.restApiProduct = restApiProduct;
    }

    /**
     * service time sync
     */
    public Response<ApiResponse> signTimeSync(){
        // Blocks until the server answers, so it must run off the main thread. It returns null
        // when the call throws an IOException; a returned Response may still carry an HTTP error.
        Response<ApiResponse> response = null;
        try {
            Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
            Call<ApiResponse> call = restApiCommon.signTimeSync(bodyMap);
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 导航精选
     */
    public void getSelection(Callback<ApiResponse<SelectionListResponse>> callback){
        // Sends only the static fields; the callback gets either the parsed answer or the failure.
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        Call<ApiResponse<SelectionListResponse>> call = restApiCommon.getSelection(bodyMap);
        call.enqueue(callback);
    }

    /**
     * 方言列表
     */
    public void getDialectList(Callback<ApiResponse<List<String>>> callback){
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        Call<ApiResponse<List<String>>> call = restApiCommon.getDialectList(bodyMap);
        call.enqueue(callback);
    }

    /**
     * 热片列表
     */
    public void getHotProducts(Map<String, Object> filterMap, PageInfo pageInfo, Callback<ApiResponse<VideosResponse>> callback){
        // The order sets precedence: filter keys override static ones, and paging keys from
        // getCommonPageMap override both. For example, a filter "pn"=5 with page_no 1 sends pn=1.
        // A null filterMap is skipped, but pageInfo must not be null.
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        if(filterMap!=null){
            bodyMap.putAll(filterMap);
        }
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<VideosResponse>> call = restApiCommon.getHotProducts(bodyMap);
        call.enqueue(callback);
    }

    /**
     * 合集列表
     */
    public void getCollectionProducts(Map<String, Object> filterMap, PageInfo pageInfo, Callback<ApiResponse<CollectionVideosResponse>> callback){
        // Same merge order as getHotProducts.
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        if(filterMap!=null){
            bodyMap.putAll(filterMap);
        }
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<CollectionVideosResponse>> call = restApiCommon.getCollectionProducts(bodyMap);
        call.enqueue(callback);
    }

    /**
     * Returns the raw ResponseBody unparsed, leaving the caller to read it.
     */
    public void getOperationDatas(Map<String, Object> filterMap, PageInfo pageInfo, Callback<ResponseBody> callback){
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        if(filterMap!=null){
            bodyMap.putAll(filterMap);
        }
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ResponseBody> call = restApiCommon.getOperationDatas(bodyMap);
        call.enqueue(callback);
    }

    /**
     * 仓库列表
     */
    public void getRepository(Map<String, Object> filterMap, PageInfo pageInfo, Callback<ApiResponse<SeriesResponse>> callback){
        // Same merge order as getHotProducts.
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        if(filterMap!=null){
            bodyMap.putAll(filterMap);
        }
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<SeriesResponse>> call = restApiCommon.getRepository(bodyMap);
        call.enqueue(callback);
    }

    /**
     * 素材搜索
     */
    public void getMaterials(Map<String, Object> filterMap, PageInfo pageInfo, Callback<ApiResponse<MaterialResponse>> callback){
        // Same merge order; the answer is parsed as a material list.
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        if(filterMap!=null){
            bodyMap.putAll(filterMap);
        }
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<MaterialResponse>> call = restApiCommon.getMaterials(bodyMap);
        call.enqueue(callback);
    }

    /**
     * 仓库推荐素材列表
     */
    public void getRepoMaterials(Integer seriesId, Map<String, Object> filterMap, PageInfo pageInfo, Callback<ApiResponse<MaterialResponse>> callback){
        // A null seriesId or Integer.MIN_VALUE leaves "id" out. Because filterMap is merged
        // afterwards, a filter "id" replaces the series id.
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        if(seriesId!=null && seriesId!=Integer.MIN_VALUE){
            bodyMap.put("id", seriesId);
        }
        if(filterMap!=null){
            bodyMap.putAll(filterMap);
        }
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<MaterialResponse>> call = restApiCommon.getRepoMaterials(bodyMap);
        call.enqueue(callback);
    }

    /**
     * 素材详情
     */
    public void getMaterialDetails(long materialId, Callback<ApiResponse<MaterialResponse>> callback){
        // The id goes in as a long under "id", overriding any static entry of that name.
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("id", materialId);
        Call<ApiResponse<MaterialResponse>> call = restApiCommon.getMaterialDetails(bodyMap);
        call.enqueue(callback);
    }

    /**
     * 素材详情
     */
    public Response<ApiResponse<MaterialResponse>> getMaterialDetailByIds(String materialIds){
        // Runs synchronously like signTimeSync: call it off the main thread only, and expect null
        // on IOException. The ids string is sent under "mids" exactly as given.
        Response<ApiResponse<MaterialResponse>> response = null;
        try {
            Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
            bodyMap.put("mids", materialIds);
            Call<ApiResponse<MaterialResponse>> call = restApiCommon.getMaterialDetailByIds(bodyMap);
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 素材引用列表
     */
    public void getMaterialProducts(long materialId, PageInfo pageInfo, Callback<ApiResponse<VideosResponse>> callback){
        // Uses restApiProduct, with the material id under "mid" rather than the "id" used by
        // getMaterialDetails.
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("mid", materialId);
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<VideosResponse>> call = restApiProduct.getMaterialProduct(bodyMap);
        call.enqueue(callback);
    }

    /**
     * 热榜列表
     */
    public void getRankProducts(PageInfo pageInfo, Callback<ApiResponse<VideosResponse>> callback){
        // Only static fields and paging are sent, with no filter.
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<VideosResponse>> call = restApiCommon.getRankProducts(bodyMap);
        call.enqueue(callback);
    }

    /**
     * 我的片源订阅列表
     */
    public void getMySubscribeProducts(PageInfo pageInfo, Callback<ApiResponse<VideosResponse>> callback){
        // Goes through restApiProduct rather than restApiCommon, with static fields and paging
        // only.
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<VideosResponse>> call = restApiProduct.getMySubscribeProducts(bodyMap);
        call.enqueue(callback);
    }

    /**
     * 最新素材推荐列表
     */
    public void getRecommendMaterials(PageInfo pageInfo, int type, Callback<ApiResponse<MaterialResponse>> callback){
        // The type value is sent as given under "type", before the paging keys are merged.
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("type", type);
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<MaterialResponse>> call = restApiCommon.getRecommendMaterials(bodyMap);
        call.enqueue(callback);
    }

    /**
     * Boot活动
     */
    public void getBootActivity(Callback<ApiResponse<Activities>> callback){
        // Single-object answer, so no paging is sent.
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        Call<ApiResponse<Activities>> call = restApiCommon.getBootActivity(bodyMap);
        call.enqueue(callback);
    }

    /**
     * 热门活动
     */
    public void getHotActivities(PageInfo pageInfo, Callback<ApiResponse<ActivitiesResponse>> callback){
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        // Paged like the other list calls, with no filter.
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<ActivitiesResponse>> call = restApiCommon.getHotActivities(bodyMap);
        call.enqueue(callback);
    }

    /**
     * 首页CMS模块内容获取
     */
    public void getCMSModules(Callback<ApiResponse<CMSModulesResponse>> callback){
        // Sends only the static fields.
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        Call<ApiResponse<CMSModulesResponse>> call = restApiCommon.getCmsModules(bodyMap);
        call.enqueue(callback);
    }

}
