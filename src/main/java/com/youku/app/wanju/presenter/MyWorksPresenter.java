/*
 * Loads paged video lists for a user's works screens and for a video search. Callers pass two
 * arguments: a string, which is a uid or the search text, and an int status. Status 2 goes to
 * multi_search with type "2", status 100 to getMyProductInfo, and any other value to getWorksInfo
 * with the uid and status. Every reply with data replaces pageInfo with the server's page_info and
 * sets isLoaded when the list has items. loadNextPage reads total, page_size and isLoaded from
 * that object to decide whether another page exists.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.SearchResponse;
import com.youku.app.wanju.api.response.VideosResponse;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.util.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyWorksPresenter implements PagenateContract.IPagenatePresenter {
    private PagenateContract.IPagenateView myWorksView;
    /**
     * Public and replaced wholesale by each reply with data, so a reference taken earlier, such as
     * the one handed to a request, stops being the current one.
     */
    public PageInfo pageInfo;

    public MyWorksPresenter(PagenateContract.IPagenateView myWorksView) {
        this.myWorksView = myWorksView;
        pageInfo = new PageInfo(1, 20);
    }

    @Override
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * Replacing the page info also replaces the total and isLoaded that loadNextPage checks.
     */
    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    @Override
    public void loadNextPage(Object... dataSource) {
        // A total below the page size, or a last load that returned no items, means there is no
        // further page. For example, total 12 with page_size 20 ends paging at once. The view gets
        // a non-null Throwable here, while HTTP failures pass null and network failures their own.
        if (this.pageInfo.total < pageInfo.page_size || !this.pageInfo.isLoaded) {
            myWorksView.onLoadComplete(null, new Throwable());//Throwable防止出现null
        } else {
            // The page advances only after a load that returned items, so a retry after a failed
            // load asks for the same page again.
            if (this.pageInfo.isLoaded == true) {
                this.pageInfo.toNextPage();
            }
            // dataSource must hold at least two items with an Integer at index 1; the
            // no-more-pages branch above never reads it, so a malformed call fails only when a
            // request would be made.
            if ((int) dataSource[1] == 2) {
                searchProduct((String) dataSource[0], "2", this.pageInfo);
            } else {
                loadWorksInfo((String) dataSource[0], (int) dataSource[1], this.pageInfo);
            }
        }
    }

    @Override
    public void loadFirstPage(Object... dataSource) {
        // Unlike loadNextPage, no total or isLoaded check runs here, so a request is always made,
        // routed by status in the same way.
        pageInfo.resetPage();
        if ((int) dataSource[1] == 2) {
            searchProduct((String) dataSource[0], "2", this.pageInfo);
        } else {
            loadWorksInfo((String) dataSource[0], (int) dataSource[1], this.pageInfo);
        }
    }

    @Override
    public void start() {
    }

    private void loadWorksInfo(String uid, int status, PageInfo pageInfo) {
        // Status 100 fetches the current user's own products and does not send uid; other statuses
        // send both uid and status.
        if (status == 100) {
            ApiServiceManager.getInstance().getUserApi().getMyProductInfo(pageInfo, new Callback<ApiResponse<VideosResponse>>() {
                @Override
                public void onResponse(Call<ApiResponse<VideosResponse>> call, Response<ApiResponse<VideosResponse>> response) {
                    if (response.isSuccessful()) {
                        ApiResponse<VideosResponse> worksListResponse = response.body();
                        if (worksListResponse != null && worksListResponse.data != null) {
                            MyWorksPresenter.this.pageInfo = worksListResponse.data.page_info;

                            // isLoaded is only ever set to true here; an empty list leaves
                            // whatever the new page_info carries, and that value decides whether
                            // loadNextPage advances or stops.
                            if (!StringUtil.isNull(worksListResponse.data.videoInfoList)) {
                                MyWorksPresenter.this.pageInfo.isLoaded = true;
                            }
                            myWorksView.onLoadComplete(worksListResponse.data.videoInfoList, null);
                        } else {
                            // A 2xx reply without data gives the view a non-null Throwable, the
                            // same signal loadNextPage sends when there are no more pages.
                            myWorksView.onLoadComplete(null, new Throwable());//Throwable防止出现null
                        }
                    } else {
                        // Non-2xx replies reach the view as (null, null); a network failure passes
                        // its throwable.
                        myWorksView.onLoadComplete(null, null);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<VideosResponse>> call, Throwable t) {
                    // Transport failures pass their own throwable and leave pageInfo as it was.
                    myWorksView.onLoadComplete(null, t);
                }
            });
        } else {
            ApiServiceManager.getInstance().getUserApi().getWorksInfo(uid, status, pageInfo, new Callback<ApiResponse<VideosResponse>>() {
                @Override
                public void onResponse(Call<ApiResponse<VideosResponse>> call, Response<ApiResponse<VideosResponse>> response) {
                    if (response.isSuccessful()) {
                        ApiResponse<VideosResponse> worksListResponse = response.body();
                        if (worksListResponse != null && worksListResponse.data != null) {
                            MyWorksPresenter.this.pageInfo = worksListResponse.data.page_info;

                            if (!StringUtil.isNull(worksListResponse.data.videoInfoList)) {
                                MyWorksPresenter.this.pageInfo.isLoaded = true;
                            }
                            myWorksView.onLoadComplete(worksListResponse.data.videoInfoList, null);
                        } else {
                            myWorksView.onLoadComplete(null, new Throwable());//Throwable防止出现null
                        }
                    } else {
                        myWorksView.onLoadComplete(null, null);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<VideosResponse>> call, Throwable t) {
                    myWorksView.onLoadComplete(null, t);
                }
            });
        }
    }


    private void searchProduct(String text, String types, PageInfo pageInfo) {
        ApiServiceManager.getInstance().getSearchDataSource().multi_search(text, types, pageInfo,
                new Callback<ApiResponse<SearchResponse>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<SearchResponse>> call, Response<ApiResponse<SearchResponse>> response) {
                        if (response.isSuccessful()) {
                            ApiResponse<SearchResponse> searchResponseApiResponse = response.body();
                            if (searchResponseApiResponse != null && searchResponseApiResponse.data != null) {
                                // Both the list and the paging come from the videos part of the
                                // search reply, so later search pages follow its page_info.
                                VideosResponse baseResponse = searchResponseApiResponse.data.videosResponse.data;
                                MyWorksPresenter.this.pageInfo = baseResponse.page_info;

                                if (!StringUtil.isNull(baseResponse.videoInfoList)) {
                                    MyWorksPresenter.this.pageInfo.isLoaded = true;
                                }

                                myWorksView.onLoadComplete(baseResponse.videoInfoList, null);
                            } else {
                                myWorksView.onLoadComplete(null, new Throwable());//Throwable防止出现null
                            }
                        } else {
                            myWorksView.onLoadComplete(null, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<SearchResponse>> call, Throwable t) {
                        myWorksView.onLoadComplete(null, t);
                    }
                }
        );
    }
}
