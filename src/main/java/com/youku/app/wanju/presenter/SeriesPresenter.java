/*
 * Loads pages of series and passes each page's list to a paging view. The series are either the
 * current user's own or a filtered repository listing. loadFirstPage and loadNextPage take a
 * filter map as their first argument, or any non-map value for the user's own series, and both
 * route to loadSeries with the shared PageInfo. Each successful response replaces that PageInfo
 * with the server's page_info, so after a load the paging state comes from the server.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.SeriesResponse;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.util.StringUtil;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeriesPresenter implements PagenateContract.IPagenatePresenter {

  private PagenateContract.IPagenateView pagenateView;
  /**
   * Public, and replaced by each successful response, so a reference taken earlier may no longer
   * be the live paging state.
   */
  public PageInfo pageInfo;

  public SeriesPresenter(PagenateContract.IPagenateView pagenateView) {
    this.pagenateView = pagenateView;
    pageInfo = new PageInfo(1, 20);
  }

  @Override
  public void start() {
  }

  private void loadSeries(Map<String,Object> worksFilterMap, PageInfo pageInfo) {

    // A null map selects the user's own series. Any map, even an empty one, selects the repository
    // call with those filters.
    if(worksFilterMap == null) {
      ApiServiceManager.getInstance().getUserApi().getMySeriesInfo(pageInfo,
          new Callback<ApiResponse<SeriesResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<SeriesResponse>> call,
                                   Response<ApiResponse<SeriesResponse>> response) {
              if (response.isSuccessful()) {
                ApiResponse<SeriesResponse> videoListResponse = response.body();
                if (videoListResponse != null && videoListResponse.data != null) {
                  // SeriesPresenter.this is needed because the method parameter shadows the field.
                  // isLoaded is set only when StringUtil.isNull says the list is non-empty, so
                  // loadNextPage advances the page only after a page that had items.
                  SeriesPresenter.this.pageInfo = videoListResponse.data.page_info;
                  if (!StringUtil.isNull(videoListResponse.data.seriesList)) {
                    SeriesPresenter.this.pageInfo.isLoaded = true;
                  }
                  pagenateView.onLoadComplete(videoListResponse.data.seriesList, null);
                } else {
                  pagenateView.onLoadComplete(null, null);
                }
              } else {
                // A non-2xx status reports a new Throwable, while a 2xx without a body or data
                // reports an empty result with no error.
                pagenateView.onLoadComplete(null, new Throwable());
              }
            }

            @Override
            public void onFailure(Call<ApiResponse<SeriesResponse>> call, Throwable t) {
              pagenateView.onLoadComplete(null, t);
            }
          });
    } else {
      ApiServiceManager.getInstance().getCommonDataSource().getRepository(worksFilterMap, pageInfo,
          new Callback<ApiResponse<SeriesResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<SeriesResponse>> call,
                                   Response<ApiResponse<SeriesResponse>> response) {
              if (response.isSuccessful()) {
                ApiResponse<SeriesResponse> videoListResponse = response.body();
                if (videoListResponse != null && videoListResponse.data != null) {
                  SeriesPresenter.this.pageInfo = videoListResponse.data.page_info;
                  if (!StringUtil.isNull(videoListResponse.data.seriesList)) {
                    SeriesPresenter.this.pageInfo.isLoaded = true;
                  }
                  pagenateView.onLoadComplete(videoListResponse.data.seriesList, null);
                } else {
                  pagenateView.onLoadComplete(null, null);
                }
              } else {
                pagenateView.onLoadComplete(null, new Throwable());
              }
            }

            @Override
            public void onFailure(Call<ApiResponse<SeriesResponse>> call, Throwable t) {
              pagenateView.onLoadComplete(null, t);
            }
          });
    }
  }

  @Override
  public PageInfo getPageInfo() {
    return pageInfo;
  }

  @Override
  public void loadNextPage(Object... sort) {
    // Needs at least one argument, and sort[0] decides the source. For example, a Map of filters
    // goes to the repository call and null goes to the user's own series.
    if (pageInfo.isLoaded) {
      pageInfo.toNextPage();
    }
    if(sort[0] instanceof Map){
      loadSeries((Map<String,Object>) sort[0], pageInfo);
    }else {
      loadSeries(null, pageInfo);
    }
  }

  @Override
  public void loadFirstPage(Object... sort) {
    pageInfo.resetPage();
    if(sort[0] instanceof Map){
      loadSeries((Map<String,Object>) sort[0], pageInfo);
    }else {
      loadSeries(null, pageInfo);
    }
  }
}
