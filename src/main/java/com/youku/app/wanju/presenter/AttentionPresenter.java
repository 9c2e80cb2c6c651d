/*
 * Pages through user attention lists, selected by one of the ATTENTION_TYPE constants, or through
 * user search results, and reports each page to an IPagenateView. Callers pass condition as
 * (String, Integer): the uid or search keyword first, the type second. The type decides whether
 * searchUser or loadAttentionInfo runs. Both response handlers replace pageInfo with the server's
 * page_info and set isLoaded only when the returned list is non-empty. loadNextPage reads that
 * flag to decide whether to advance the page.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.AttentionInfoResponse;
import com.youku.app.wanju.api.response.SearchResponse;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.util.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttentionPresenter implements PagenateContract.IPagenatePresenter{

    /**
     * Type selectors compared against condition[1]. MINE, ATTENTIOND, HOT and RECOMMEND are
     * handled by loadAttentionInfo, while SEARCH goes to searchUser.
     */
    public static final int ATTENTION_TYPE_MINE = 12;
    public static final int ATTENTION_TYPE_ATTENTIOND = 13;
    public static final int ATTENTION_TYPE_HOT = 14;
    public static final int ATTENTION_TYPE_SEARCH = 15;
    public static final int ATTENTION_TYPE_RECOMMEND = 16;

    /**
     * retrofit  异步回调
     */
    private Callback<ApiResponse<AttentionInfoResponse>> attentionCallBack = new Callback<ApiResponse<AttentionInfoResponse>>() {
        @Override
        public void onResponse(Call<ApiResponse<AttentionInfoResponse>> call, Response<ApiResponse<AttentionInfoResponse>> response) {

            if (response.isSuccessful()) {
                ApiResponse<AttentionInfoResponse> worksListResponse = response.body();

                if (worksListResponse == null || worksListResponse.data == null) {
                    // A missing body is reported with a bare Throwable. A non-2xx status reports
                    // null, null; a network failure reports its Throwable.
                    attentionView.onLoadComplete(null,new Throwable());
                } else {
                    // The server's page_info replaces the local one, so its total and page_size
                    // drive the check in the next loadNextPage.
                    pageInfo = worksListResponse.data.page_info;
                    if(!StringUtil.isNull(worksListResponse.data.attentionInfoList)){
                        pageInfo.isLoaded = true;
                    }
                    attentionView.onLoadComplete(worksListResponse.data.attentionInfoList, null);
                }
            } else {
                attentionView.onLoadComplete(null, null);
            }
        }

        @Override
        public void onFailure(Call<ApiResponse<AttentionInfoResponse>> call, Throwable t) {
            attentionView.onLoadComplete(null, t);
        }
    };
    private PagenateContract.IPagenateView attentionView;
    public PageInfo pageInfo;


    public AttentionPresenter(PagenateContract.IPagenateView attentionView) {
        this.attentionView = attentionView;
        pageInfo = new PageInfo(1,20);

    }

    @Override
    public PageInfo getPageInfo() {
        return this.pageInfo;
    }

    @Override
    public void loadNextPage(Object... condition) {

        // Example: with total 7 and page_size 20, no request is sent and the view gets a bare
        // Throwable. With total 45 the request goes ahead.
        if(pageInfo.total < pageInfo.page_size){
            attentionView.onLoadComplete(null,new Throwable());
        }else {
            //上次请求已经加载到数据，要设置加载标记为 未加载
            if (pageInfo.isLoaded) {
                pageInfo.toNextPage();
            }
            // condition[0] must be a String and condition[1] an Integer. Other types throw
            // ClassCastException, and fewer than two elements throw
            // ArrayIndexOutOfBoundsException.
            if (((Integer) condition[1]) == ATTENTION_TYPE_SEARCH) {
                searchUser((String) condition[0], pageInfo);
            }else {
                loadAttentionInfo((String) condition[0],(Integer) condition[1] ,pageInfo);
            }
        }
    }

    @Override
    public void loadFirstPage(Object... condition) {
        // Unlike loadNextPage, there is no total check here, so the first page is requested
        // whenever this is called.
        pageInfo.resetPage();

        if (((Integer) condition[1]) == ATTENTION_TYPE_SEARCH) {
            searchUser((String) condition[0], pageInfo);
        }else {
            loadAttentionInfo((String) condition[0],(Integer) condition[1] ,pageInfo);
        }
    }

    @Override
    public void start() {

    }

    /**
     * 获取用户粉丝 或 关注 or 热门用户 or 推荐用户
     */
    private void loadAttentionInfo(String uid, int type, PageInfo pageInfo) {
        // HOT sends no uid. A type that matches none of these branches sends no request, so the
        // view never receives onLoadComplete.
        if (type == ATTENTION_TYPE_MINE) ApiServiceManager.getInstance().getUserApi().getAttentionInfo(uid, pageInfo, attentionCallBack);
        else if (type == ATTENTION_TYPE_ATTENTIOND) ApiServiceManager.getInstance().getUserApi().getAttentionInfoed(uid, pageInfo, attentionCallBack);
        else if (type == ATTENTION_TYPE_HOT) ApiServiceManager.getInstance().getUserApi().getHotAttentionInfo(pageInfo, attentionCallBack);
        else if (type == ATTENTION_TYPE_RECOMMEND) ApiServiceManager.getInstance().getUserApi().getRecommendAttentions(uid, pageInfo, attentionCallBack);
    }

    /**
     * 搜索用户
     * @param keyword 关键字
     */
    private void searchUser(String keyword, PageInfo pageInfo) {
        ApiServiceManager.getInstance().getSearchDataSource().multi_search(keyword, "1", pageInfo, new Callback<ApiResponse<SearchResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<SearchResponse>> call, Response<ApiResponse<SearchResponse>> response) {

                if (response.isSuccessful()) {

                    ApiResponse<SearchResponse> searchResponseApiResponse = response.body();

                    if (searchResponseApiResponse == null || searchResponseApiResponse.data == null) {
                        attentionView.onLoadComplete(null,new Throwable());
                    } else {
                        // Search results nest the attention list inside
                        // data.attentionInfoResponse.data. Its page_info replaces the outer
                        // presenter's field, which is why the code names AttentionPresenter.this
                        // and not the shadowing parameter.
                        AttentionInfoResponse searchResponseList = searchResponseApiResponse.data.attentionInfoResponse.data;
                        //分页信息，转储
                        AttentionPresenter.this.pageInfo = searchResponseList.page_info;
                        if(!StringUtil.isNull(searchResponseList.attentionInfoList)){
                            AttentionPresenter.this.pageInfo.isLoaded = true;
                        }
                        attentionView.onLoadComplete(searchResponseList.attentionInfoList,null);
                    }
                } else {
                    attentionView.onLoadComplete(null, null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<SearchResponse>> call, Throwable t) {
                attentionView.onLoadComplete(null, t);

            }
        });
    }

    /**
     * Swaps the paging state; the next load sends whatever PageInfo is set here.
     */
    public void setPageInfo(PageInfo pageInfo){
        this.pageInfo = pageInfo;
    }
}
