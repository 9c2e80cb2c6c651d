/*
 * Loads the user's blacklist page by page into an IPagenateView and adds or removes blacklisted
 * users, reporting those edits through a RequestCallBack. Paging uses a last_time cursor rather
 * than a page number: the first page sends "0", and later pages send pageInfo.last_time taken from
 * the previous response's page_info. Add and delete results reach requestCallBack with
 * ADD_BLACK_LIST or DEL_BLACK_LIST, a status of 0 or -1, and a uid.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.AddDelBlackListResponse;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.BlackListResponse;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.util.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BlackListPresenter implements PagenateContract.IPagenatePresenter {

    /**
     * Operation codes passed as the first argument of requestCallBack.callBack, so one callback
     * can tell add results from delete results.
     */
    public static final int ADD_BLACK_LIST = 1;
    public static final int DEL_BLACK_LIST = 2;
    private PagenateContract.IPagenateView pagenateView;
    /**
     * May be null. Each use checks it first, so without it edits still run but report nothing.
     */
    private PagenateContract.RequestCallBack requestCallBack;
    private PageInfo pageInfo;

    public BlackListPresenter(PagenateContract.IPagenateView pagenateView, PagenateContract.RequestCallBack requestCallBack) {
        this.pagenateView = pagenateView;
        this.requestCallBack = requestCallBack;
        pageInfo = new PageInfo(1, 20);
    }

    @Override
    public void start() {

    }

    private void loadBlackList(String last_time) {
        ApiServiceManager.getInstance().getUserApi().getBlackList(last_time, new Callback<ApiResponse<BlackListResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<BlackListResponse>> call, Response<ApiResponse<BlackListResponse>> response) {
                // There is no isSuccessful check. Retrofit returns a null body for a non-2xx
                // status, so such responses land in the null, null branch below.
                ApiResponse<BlackListResponse> worksListResponse = response.body();

                if (worksListResponse != null && worksListResponse.data != null) {
                    // The server's page_info replaces the local one, and its last_time becomes the
                    // cursor for the next loadNextPage.
                    pageInfo = worksListResponse.data.page_info;

                    if (!StringUtil.isNull(worksListResponse.data.userInfoList)) {
                    }

                    pagenateView.onLoadComplete(worksListResponse.data.userInfoList, null);
                } else {
                    pagenateView.onLoadComplete(null, null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<BlackListResponse>> call, Throwable t) {
                pagenateView.onLoadComplete(null, t);
            }
        });
    }

    @Override
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    @Override
    public void loadNextPage(Object... condition) {
        //上次请求已经加载到数据，要设置加载标记为 未加载
        if (pageInfo.isLoaded) {
            pageInfo.toNextPage();
        }
        // The request sends pageInfo.last_time whether or not toNextPage ran just above.
        loadBlackList(pageInfo.last_time);
    }

    @Override
    public void loadFirstPage(Object... condition) {
        // resetPage runs, but the cursor sent is the literal "0", not pageInfo.last_time.
        pageInfo.resetPage();
        loadBlackList("0");
    }

    public void addBlacklist(final String blacklist_uid) {
        ApiServiceManager.getInstance().getUserApi().addBlacklist(blacklist_uid, new Callback<ApiResponse<AddDelBlackListResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<AddDelBlackListResponse>> call, Response<ApiResponse<AddDelBlackListResponse>> response) {
                ApiResponse<AddDelBlackListResponse> blackListResponse = response.body();

                // Success needs a body, errno 0 and non-null data. Success reports the uid echoed
                // back by the server. Any other case reports -1 with the uid the caller passed in.
                if (blackListResponse == null || blackListResponse.errno != 0 || blackListResponse.data == null) {
                    if (requestCallBack != null) {
                        requestCallBack.callBack(ADD_BLACK_LIST, -1, blacklist_uid);
                    }
                } else {
                    if (requestCallBack != null) {
                        requestCallBack.callBack(ADD_BLACK_LIST, 0, blackListResponse.data.blacklist_uid);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<AddDelBlackListResponse>> call, Throwable t) {
                if (requestCallBack != null) {
                    requestCallBack.callBack(ADD_BLACK_LIST, -1, blacklist_uid);
                }
            }
        });
    }

    /**
     * Mirrors addBlacklist with DEL_BLACK_LIST, under the same success rule and -1 fallback.
     */
    public void delBlackList(final String blacklist_uid) {
        ApiServiceManager.getInstance().getUserApi().delBlackList(blacklist_uid, new Callback<ApiResponse<AddDelBlackListResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<AddDelBlackListResponse>> call, Response<ApiResponse<AddDelBlackListResponse>> response) {
                ApiResponse<AddDelBlackListResponse> blackListResponse = response.body();

                if (blackListResponse == null || blackListResponse.errno != 0 || blackListResponse.data == null) {
                    if (requestCallBack != null) {
                        requestCallBack.callBack(DEL_BLACK_LIST, -1, blacklist_uid);
                    }
                } else {
                    if (requestCallBack != null) {
                        requestCallBack.callBack(DEL_BLACK_LIST, 0, blackListResponse.data.blacklist_uid);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<AddDelBlackListResponse>> call, Throwable t) {
                if (requestCallBack != null) {
                    requestCallBack.callBack(DEL_BLACK_LIST, -1, blacklist_uid);
                }
            }
        });
    }
}
