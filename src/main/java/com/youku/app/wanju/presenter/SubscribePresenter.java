/*
 * Loads pages of videos from the user's subscriptions and passes each page's list to a paging
 * view. Both load methods ignore their arguments and call loadMySubscribeVideos with the shared
 * PageInfo. Each successful response then replaces that PageInfo with the server's page_info.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.VideosResponse;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.util.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscribePresenter implements PagenateContract.IPagenatePresenter {

  private PagenateContract.IPagenateView hotVideosView;
  /**
   * Public, and swapped out by each successful response, so earlier references may go stale.
   */
  public PageInfo pageInfo;

  public SubscribePresenter(PagenateContract.IPagenateView myVideosView) {
    this.hotVideosView = myVideosView;
    pageInfo = new PageInfo(1, 20);
  }

  @Override
  public void start() {
  }

  private void loadMySubscribeVideos(PageInfo pageInfo) {

    ApiServiceManager.getInstance().getCommonDataSource().getMySubscribeProducts(pageInfo,
      new Callback<ApiResponse<VideosResponse>>() {
        @Override
        public void onResponse(Call<ApiResponse<VideosResponse>> call,
                               Response<ApiResponse<VideosResponse>> response) {
          if (response.isSuccessful()) {
            ApiResponse<VideosResponse> videoListResponse = response.body();
            if (videoListResponse != null && videoListResponse.data != null) {
              // SubscribePresenter.this reaches the field past the shadowing parameter. isLoaded
              // is set only for a non-empty list, so the next loadNextPage stays on the same page
              // after an empty one.
              SubscribePresenter.this.pageInfo = videoListResponse.data.page_info;
              if (!StringUtil.isNull(videoListResponse.data.videoInfoList)) {
                SubscribePresenter.this.pageInfo.isLoaded = true;
              }
              hotVideosView.onLoadComplete(videoListResponse.data.videoInfoList, null);
            } else {
              // Here a 2xx without body or data counts as an error. A non-2xx response gives an
              // empty result with no error; a network failure passes its throwable.
              hotVideosView.onLoadComplete(null, new Throwable());
            }
          } else {
            hotVideosView.onLoadComplete(null, null);
          }
        }

        @Override
        public void onFailure(Call<ApiResponse<VideosResponse>> call, Throwable t) {
          hotVideosView.onLoadComplete(null, t);
        }
      });
  }

  @Override
  public PageInfo getPageInfo() {
    return pageInfo;
  }

  @Override
  public void loadNextPage(Object... sort) {
    // Advance only after a load that returned items; otherwise the same page is requested again.
    if (pageInfo.isLoaded) {
      pageInfo.toNextPage();
    }
    loadMySubscribeVideos(pageInfo);
  }

  @Override
  public void loadFirstPage(Object... sort) {
    // resetPage acts on whatever PageInfo the last response installed.
    pageInfo.resetPage();
    loadMySubscribeVideos(pageInfo);
  }
}
