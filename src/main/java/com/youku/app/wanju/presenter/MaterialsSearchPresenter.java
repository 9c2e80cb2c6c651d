/*
 * Searches materials by name and pages through the results, reporting them to an IMaterialsView.
 * Both load methods pass the query from condition[0] and the shared pageInfo to searchProduct,
 * which calls multi_search with the literal "4" and reads the material part of the nested search
 * reply. Each successful reply replaces pageInfo with the server's page_info, and setPageInfo lets
 * a caller install its own state. The storage and deletion methods have empty bodies.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.MaterialResponse;
import com.youku.app.wanju.api.response.SearchResponse;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.presenter.inteface.IMaterialsPresenter;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.util.StringUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MaterialsSearchPresenter implements IMaterialsPresenter {
    private IMaterialsView materialsView;

    public MaterialsSearchPresenter(IMaterialsView materialsView) {
        this.materialsView = materialsView;
        pageInfo = new PageInfo(1, 20);
    }

    @Override
    public void start() {

    }

    /**
     * Replaces the paging state outright. The next load call resets or advances whatever object
     * was passed.
     */
    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }


    @Override
    public void loadNextPage(Object... condition) {
        // The page advances only after a reply with a non-empty list, and there is no total check.
        if (pageInfo.isLoaded) {
            pageInfo.toNextPage();
        }
        searchProduct((String) condition[0], pageInfo);
    }


    @Override
    public void loadFirstPage(Object... condition) {
        pageInfo.resetPage();
        searchProduct((String) condition[0], pageInfo);
    }

    private void searchProduct(String name, PageInfo page) {
        ApiServiceManager.getInstance().getSearchDataSource().multi_search(name, "4", page, new Callback<ApiResponse<SearchResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<SearchResponse>> call, Response<ApiResponse<SearchResponse>> response) {
                if (response.isSuccessful()) {
                    ApiResponse<SearchResponse> searchResponseApiResponse = response.body();
                    if (searchResponseApiResponse != null && searchResponseApiResponse.data != null) {
                        // The results sit two levels deep: the search data holds a
                        // materialResponse, and its own data carries the list and page_info.
                        MaterialResponse materialResponse = searchResponseApiResponse.data.materialResponse.data;
                        pageInfo = materialResponse.page_info;
                        if (!StringUtil.isNull(materialResponse.materialList)) {
                            pageInfo.isLoaded = true;
                        }
                        materialsView.onLoadComplete(materialResponse.materialList, null);
                    } else {
                        // A 2xx reply without data gives a bare Throwable, while a non-2xx status
                        // gives a null error.
                        materialsView.onLoadComplete(null, new Throwable());
                    }
                } else {
                    materialsView.onLoadComplete(null, null);
                }

            }

            @Override
            public void onFailure(Call<ApiResponse<SearchResponse>> call, Throwable t) {
                materialsView.onLoadComplete(null, t);
            }
        });
    }

    /**
     * Public field declared after the methods. The constructor sets it to PageInfo(1, 20).
     */
    public PageInfo pageInfo;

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

    @Override
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    @Override
    public void deleteMaterials(List<Material> materials) {

    }

    @Override
    public boolean isFirstPage() {
        return pageInfo.isFirstPage();
    }
}
