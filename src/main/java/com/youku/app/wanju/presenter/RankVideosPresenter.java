/*
 * Pages through ranked videos for a pagination view, starting at page 1 with 50 items per page.
 * loadFirstPage clears the running count and the end flag before it requests. loadNextPage moves
 * to the next page only when the previous response carried items; otherwise it requests the same
 * page again. Each response callback adds up page sizes and chooses between onLoadOver and
 * onLoadComplete, and isLoadOver tells the caller when to stop requesting.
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

public class RankVideosPresenter implements PagenateContract.IPagenatePresenter {
    private PagenateContract.IPaginationView hotVideosView;
    private PageInfo pageInfo;

    /**
     * Sum of page_size over every non-empty response that carried page_info; it is compared with
     * the server total to find the last page.
     */
    private int requestTotal = 0;
    private boolean bLoadOver = false;
    private int isShowIndex = 0;

    public boolean isLoadOver() {
        return bLoadOver;
    }

    public RankVideosPresenter(PagenateContract.IPaginationView hotVideosView) {
        this.hotVideosView = hotVideosView;
        pageInfo = new PageInfo(1, 50);
    }

    @Override
    public void start() {
    }


    private void loadHotVideos(PageInfo page) {
        ApiServiceManager.getInstance().getCommonDataSource().getRankProducts(page, new Callback<ApiResponse<VideosResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<VideosResponse>> call, Response<ApiResponse<VideosResponse>> response) {
                if (response.isSuccessful()) {
                    ApiResponse<VideosResponse> videoListResponse = response.body();
                    if (videoListResponse != null && videoListResponse.data != null) {
                        // The page_info from the server, when present, replaces the local one, so
                        // the next request's page number and size come from the response.
                        PageInfo serverPage = videoListResponse.data.page_info;
                        if (serverPage != null) {
                            pageInfo = serverPage;
                        }
                        if (!StringUtil.isNull(videoListResponse.data.videoInfoList)) {
                            pageInfo.isLoaded = true;
                            if (serverPage != null) {
                                requestTotal += pageInfo.page_size;
                            }
                            // Example: with total 120 and page_size 50, the sum is 50 after one
                            // page and 100 after two, so both go to onLoadComplete; the third page
                            // brings it to 150, which reaches 120 and ends loading. Without
                            // page_info the count cannot be checked, so that page ends loading.
                            if (serverPage == null || requestTotal >= pageInfo.total) {
                                bLoadOver = true;
                                hotVideosView.onLoadOver(videoListResponse.data.videoInfoList, null);
                            } else {
                                hotVideosView.onLoadComplete(videoListResponse.data.videoInfoList, null);
                            }
                        } else {
                            // An empty or null list is also treated as the end of the data.
                            bLoadOver = true;
                            hotVideosView.onLoadOver(videoListResponse.data.videoInfoList, null);
                        }
                    } else {
                        // A body without data is passed to the view with a non-null Throwable.
                        // HTTP failures pass a null error instead; a network failure passes its own.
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
        // isLoaded is set only after a page with items, so a failed or empty load requests the
        // same page number again instead of skipping one.
        if (pageInfo.isLoaded) {
            pageInfo.toNextPage();
        }
        loadHotVideos(pageInfo);
    }

    @Override
    public void loadFirstPage(Object... sort) {
        requestTotal = 0;
        bLoadOver = false;
        pageInfo.resetPage();
        loadHotVideos(pageInfo);
    }

    /**
     * Enlarges page_size so that one page reaches the item at the given index: the size becomes 50
     * times one more than (index + 1) / 50. Example: index 49 keeps 50, index 50 gives 100, and
     * index 120 gives 121 / 50 = 2 and then 150. It writes into the current pageInfo, so a later
     * page_info from the server replaces it.
     */
    public void setIsShowIndex(int isShowIdx) {
        isShowIndex = isShowIdx;
        int pagenum = 50;
        if (isShowIndex + 1 > pagenum) {
            int num = (isShowIndex + 1) / pagenum;
            pagenum = (num + 1) * pagenum;
        }
        pageInfo.page_size = pagenum;
    }
}
