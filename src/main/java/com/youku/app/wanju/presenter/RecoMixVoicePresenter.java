/*
 * Pages through recommended materials for a pagination view in pages of 17, filtered by a launch
 * type that the first-page call supplies and later page calls reuse. Each callback replaces the
 * local page info with the server's, adds page sizes up against the server total and sets the end
 * flag. Every outcome reaches the view through onLoadComplete, so a caller learns that the list is
 * exhausted only from isLoadOver.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.MaterialResponse;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.util.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 推荐翻唱素材
 */
public class RecoMixVoicePresenter implements PagenateContract.IPagenatePresenter {
    private PagenateContract.IPaginationView mRecoMixVoiceView;
    private PageInfo pageInfo;

    private boolean bLoadOver = false;
    /**
     * Running sum of page_size over non-empty responses, compared with the server total to decide
     * when the list is exhausted.
     */
    private int requestTotal = 0;
    /**
     * Launch type sent with every request; it stays 1 until loadFirstPage supplies one.
     */
    private int launchType = 1;

    public boolean isLoadOver() {
        return bLoadOver;
    }

    public RecoMixVoicePresenter(PagenateContract.IPaginationView hotVideosView) {
        mRecoMixVoiceView = hotVideosView;
        pageInfo = new PageInfo(1, 17);
    }

    @Override
    public void start() {
    }

    @Override
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    @Override
    public void loadNextPage(Object... sort) {
        // Moves to the next page only after a page that carried items, so a failed or empty load
        // is retried at the same page number.
        if (pageInfo.isLoaded) {
            pageInfo.toNextPage();
        }
        loadRecommendMaterials(pageInfo, launchType);
    }

    @Override
    public void loadFirstPage(Object... sort) {
        // The first argument must be an Integer launch type. With no arguments nothing is reset or
        // requested, and any other type fails the cast with a ClassCastException.
        if (sort.length > 0) {
            requestTotal = 0;
            bLoadOver = false;
            pageInfo.resetPage();
            launchType = (Integer) sort[0];
            loadRecommendMaterials(pageInfo, launchType);
        }
    }

    private void loadRecommendMaterials(PageInfo page, int type) {
        ApiServiceManager.getInstance().getCommonDataSource().getRecommendMaterials(page, type, new Callback<ApiResponse<MaterialResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<MaterialResponse>> call, Response<ApiResponse<MaterialResponse>> response) {
                if (response.isSuccessful()) {
                    ApiResponse<MaterialResponse> materialsResponse = response.body();
                    if (materialsResponse != null && materialsResponse.data != null) {
                        // The server's page_info, when present, replaces the local one and drives
                        // the next page request.
                        if (materialsResponse.data.page_info != null) {
                            pageInfo = materialsResponse.data.page_info;
                        }
                        if (!StringUtil.isNull(materialsResponse.data.materialList)) {
                            pageInfo.isLoaded = true;
                            if (pageInfo != null) {
                                requestTotal += pageInfo.page_size;
                            }
                            // Example: with total 40 and page_size 17, the sum is 17 and then 34,
                            // so the third page, at 51, sets the end flag; the view gets the same
                            // onLoadComplete call either way.
                            if (pageInfo == null || requestTotal >= pageInfo.total) {
                                bLoadOver = true;
                                mRecoMixVoiceView.onLoadComplete(materialsResponse.data.materialList, null);
                            } else {
                                mRecoMixVoiceView.onLoadComplete(materialsResponse.data.materialList, null);
                            }
                        } else {
                            // An empty or null list is also treated as the end of the data.
                            bLoadOver = true;
                            mRecoMixVoiceView.onLoadComplete(materialsResponse.data.materialList, null);
                        }
                    } else {
                        // A body without data is reported with a non-null Throwable. HTTP failures
                        // pass a null error; a network failure passes its own.
                        mRecoMixVoiceView.onLoadComplete(null, new Throwable());
                    }
                } else {
                    mRecoMixVoiceView.onLoadComplete(null, null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<MaterialResponse>> call, Throwable t) {
                mRecoMixVoiceView.onLoadComplete(null, t);
            }
        });
    }
}
