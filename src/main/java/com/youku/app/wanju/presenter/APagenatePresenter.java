/*
 * Drives page-by-page loading for a list screen. Subclasses supply the request, the emptiness test
 * and the list conversion, while this base class holds the shared PageInfo and is itself the
 * Retrofit callback. loadFirstPage resets the page. loadNextPage advances it only when the
 * previous request produced data. Both then clear isLoaded and hand the same PageInfo to request.
 * Each path through onResponse and onFailure ends in one pagenateView.onLoadComplete call,
 * carrying either a list or null with an error (or null, null).
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.PageInfoResponse;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.vo.PageInfo;

import java.net.ConnectException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class APagenatePresenter<E> implements PagenateContract.IPagenatePresenter,Callback<ApiResponse<E>>{


    /**
     * Replaced by the server's page_info whenever the response data is a PageInfoResponse, so
     * later getPageInfo and loadNextPage calls see the server's copy rather than the one made
     * here.
     */
    public PageInfo pageInfo;

    protected PagenateContract.IPagenateView pagenateView;

    public APagenatePresenter(PagenateContract.IPagenateView activitiesView) {
        this.pagenateView = activitiesView;
        // createPageInfo can be overridden, and it runs inside this constructor, before any
        // subclass field initializers have run.
        pageInfo = createPageInfo();
    }

    protected PageInfo createPageInfo(){
        return new PageInfo(1, 20);
    }

    @Override
    public void start() {
    }


    @Override
    public void loadFirstPage(Object... condition)
    {
        pageInfo.resetPage();
        loadDatas(pageInfo);
    }

    @Override
    public PageInfo getPageInfo() {
        return this.pageInfo;
    }

    @Override
    public void loadNextPage(Object... condition)
    {
        //上次请求已经加载到数据，要设置加载标记为 未加载
        if(pageInfo.isLoaded){
            pageInfo.toNextPage();
        }
        //尝试加载下一页
        loadDatas(pageInfo);
    }



    private void loadDatas(PageInfo page) {
        // Cleared before sending, so only a non-empty result, set in onResponse, lets the
        // following loadNextPage move forward.
        page.isLoaded = false;
        request(page,this);
    }

    /**
     * Package-private, so only subclasses in this package can implement it. They must pass
     * callback to their request so the result comes back to onResponse.
     */
    abstract void request(PageInfo page, Callback<ApiResponse<E>> callback);

    @Override
    public void onResponse(Call<ApiResponse<E>> call, Response<ApiResponse<E>> response) {

        if (response.isSuccessful()) {

            ApiResponse<E> resultApiReponse = response.body();

            if (resultApiReponse == null || resultApiReponse.data == null) {
                pagenateView.onLoadComplete(null,null);
            } else {
                // Only PageInfoResponse data carries page_info; for any other data the local
                // pageInfo is kept.
                if(resultApiReponse.data instanceof PageInfoResponse){
                    pageInfo = ((PageInfoResponse) resultApiReponse.data).page_info;
                }
                if(!isEmptyResult(resultApiReponse)){
                    pageInfo.isLoaded = true;
                }
                pagenateView.onLoadComplete(getListResult(resultApiReponse),null);

            }
        } else {
            // A non-2xx status is turned into a ConnectException carrying the HTTP message.
            pagenateView.onLoadComplete(null,new ConnectException(response.message()));
        }
    }

    public abstract boolean isEmptyResult(ApiResponse<E> result);

    public abstract List getListResult(ApiResponse<E> result);


    @Override
    public void onFailure(Call<ApiResponse<E>> call, Throwable t) {
        pagenateView.onLoadComplete(null,t);
    }
}
