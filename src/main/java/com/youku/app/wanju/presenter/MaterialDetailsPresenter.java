/*
 * Loads one material's details and pages through the video list the API returns for that material,
 * reporting both to an IMaterialDetailsView. loadMaterialDetails works apart from paging and
 * delivers only the first entry of the returned material list. loadFirstPage and loadNextPage call
 * getMaterialProducts with the material id from condition[0]. Each successful reply replaces the
 * shared pageInfo with the server's page_info. start and the storage methods loadData, update,
 * save and delete have empty bodies.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.MaterialResponse;
import com.youku.app.wanju.api.response.VideosResponse;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.presenter.inteface.IMaterialDetailsPresenter;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.util.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 素材详情presenter
 */

public class MaterialDetailsPresenter implements IMaterialDetailsPresenter {
    /**
     * Receives detail results through onLoadFinish and onLoadFailed, and product pages through
     * onLoadComplete.
     */
    private IMaterialDetailsView detailsView;
    public PageInfo pageInfo;

    public MaterialDetailsPresenter(IMaterialDetailsView detailsView) {
        this.detailsView = detailsView;
        // Product paging starts from PageInfo(1, 10), where the other list presenters here use (1,
        // 20).
        pageInfo = new PageInfo(1, 10);
    }

    @Override
    public void loadMaterialDetails(long materialId) {
        ApiServiceManager.getInstance().getCommonDataSource().getMaterialDetails(materialId, new Callback<ApiResponse<MaterialResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<MaterialResponse>> call, Response<ApiResponse<MaterialResponse>> response) {
                // A missing body, missing data or an empty materialList all count as failure. Only
                // index 0 is shown even when several materials come back. A non-2xx status has no
                // parsed body in Retrofit, so it also lands in onLoadFailed(null).
                if (response.body() != null && response.body().data != null && !StringUtil.isNull(response.body().data.materialList)) {
                    detailsView.onLoadFinish(response.body().data.materialList.get(0));
                } else {
                    detailsView.onLoadFailed(null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<MaterialResponse>> call, Throwable t) {
                detailsView.onLoadFailed(t);
            }
        });
    }


    private void getMaterialProducts(long materialId, PageInfo pageInfo) {
        ApiServiceManager.getInstance().getCommonDataSource().getMaterialProducts(materialId, pageInfo, new Callback<ApiResponse<VideosResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<VideosResponse>> call, Response<ApiResponse<VideosResponse>> response) {
                if (response.isSuccessful()) {
                    ApiResponse<VideosResponse> videoListResponse = response.body();
                    if (videoListResponse != null && videoListResponse.data != null) {
                        // The qualified this is needed because the parameter pageInfo hides the
                        // field. The assignment replaces the field, so the next loadNextPage works
                        // on the server's object.
                        MaterialDetailsPresenter.this.pageInfo = videoListResponse.data.page_info;
                        if (!StringUtil.isNull(videoListResponse.data.videoInfoList)) {
                            MaterialDetailsPresenter.this.pageInfo.isLoaded = true;
                        }
                        detailsView.onLoadComplete(videoListResponse.data.videoInfoList, null);
                    } else {
                        // A 2xx reply without data gives a bare Throwable, while a non-2xx status
                        // gives a null error.
                        detailsView.onLoadComplete(null, new Throwable());
                    }
                } else {
                    detailsView.onLoadComplete(null, null);
                }

            }

            @Override
            public void onFailure(Call<ApiResponse<VideosResponse>> call, Throwable t) {
                detailsView.onLoadComplete(null, t);
            }
        });
    }

    @Override
    public PageInfo getPageInfo() {
        return pageInfo;
    }


    @Override
    public void loadNextPage(Object... condition) {
        // There is no total check here, unlike InteractPresenter. The page advances only after a
        // reply with a non-empty list.
        if (pageInfo.isLoaded) {
            pageInfo.toNextPage();
        }
        // condition[0] must be a boxed Long. An Integer throws ClassCastException.
        getMaterialProducts((long) condition[0], pageInfo);
    }


    @Override
    public void loadFirstPage(Object... condition) {
        pageInfo.resetPage();
        getMaterialProducts((long) condition[0], pageInfo);
    }


    @Override
    public void start() {

    }

    @Override
    public void loadData(Object... conditions) {

    }

    @Override
    public void update(Material data) {

    }

    @Override
    public void save(Material data) {

    }

    @Override
    public void delete(Material data) {

    }
}
