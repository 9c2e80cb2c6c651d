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

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 描述：通用rest api
 */

public interface RestApiCommon {

    /**
     * 获取开机广告
     */
    @FormUrlEncoded
    @POST("activity/get_boot_activity")
    Call<ApiResponse<Activities>> getBootActivity(@FieldMap Map<String, Object> requestParmas);

    /**
     * 登录后获取我参与的活动
     */
    @GET("activity/get_activity")
    Call<ApiResponse<ActivitiesResponse>> getHotActivities(@QueryMap Map<String,Object> hashMap);

    /**
     * 创意工场CMS模块数据
     */
    @GET("api/get_cms")
    Call<ApiResponse<CMSModulesResponse>> getCmsModules(@QueryMap Map<String,Object> hashMap);

    /** 
     * 获取推荐集合列表
     */
    @GET("api/get_product_set")
    Call<ApiResponse<CollectionVideosResponse>> getCollectionProducts(@QueryMap Map<String,Object> hashMap);

    /**
     * 首页推荐
     */
    @GET("api/get_hot_products")
    Call<ApiResponse<VideosResponse>> getHotProducts(@QueryMap Map<String,Object> hashMap);

    /**
     * 排行榜
     */
    @GET("api/get_rank_products")
    Call<ApiResponse<VideosResponse>> getRankProducts(@QueryMap Map<String,Object> hashMap);

    /**
     * 搜索关键字
     */
    @GET("api/condition")
    Call<ApiResponse<SelectionListResponse>> getSelection(@QueryMap Map<String,Object> hashMap);

    /**
     * 作品库列表数据
     */
    @GET("api/get_repository")
    Call<ApiResponse<SeriesResponse>> getRepository(@QueryMap Map<String,Object> hashMap);

    /**
     * 作品库详情
     */
    @GET("api/get_repo_materials")
    Call<ApiResponse<MaterialResponse>> getRepoMaterials(@QueryMap Map<String,Object> hashMap);

    /**
     * 素材详情
     */
    @GET("api/get_materials")
    Call<ApiResponse<MaterialResponse>> getMaterials(@QueryMap Map<String,Object> hashMap);

    /**
     * 推荐素材
     */
    @GET("api/get_reco_materials")
    Call<ApiResponse<MaterialResponse>> getRecommendMaterials(@QueryMap Map<String,Object> hashMap);

    /**
     * 方言列表
     */
    @GET("video/get_dialect_list")
    Call<ApiResponse<List<String>>> getDialectList(@QueryMap Map<String,Object> hashMap);

    /**
     * 素材信息详情
     */
    @GET("api/get_material_detail")
    Call<ApiResponse<MaterialResponse>> getMaterialDetails(@QueryMap Map<String,Object> hashMap);

    /**
     * 批量检测成品对应的素材是否下架
     */
    @GET("api/check_materials_by_ids")
    Call<ApiResponse<MaterialResponse>> checkMaterialDetailByIds(@QueryMap Map<String,Object> hashMap);

    /**
     * 批量获取素材信息
     */
    @GET("api/get_materials_by_ids")
    Call<ApiResponse<MaterialResponse>> getMaterialDetailByIds(@QueryMap Map<String,Object> hashMap);


    /**
     * 服务器校准时间戳
     */
    @GET("api/sign_time_sync")
    Call<ApiResponse> signTimeSync(@QueryMap Map<String,Object> hashMap);

    /**
     * 获取运维数据(启动落地页&手机号登录页banner)
     */
    @GET("api/get_business")
    Call<ResponseBody> getOperationDatas(@QueryMap Map<String,Object> hashMap);

}
