/*
 * Runs a keyword search, either within one typed category or across a classification, and passes
 * each page of results to a paging view. Callers pass the keyword first and a selector second. An
 * Integer selector picks the single search and a String picks the multi search. One PageInfo
 * object holds the paging state and goes with every request; loadFirstPage resets it, and
 * loadNextPage advances it only when it is marked loaded.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.SearchResponse;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.vo.PageInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchPresenter implements PagenateContract.IPagenatePresenter {

  private PagenateContract.IPagenateView attentionView;
  private PageInfo pageInfo;

  public SearchPresenter(PagenateContract.IPagenateView attentionView) {
    this.attentionView = attentionView;
    // Paging starts from PageInfo(1, 20), and the same object is reused for the presenter's
    // lifetime.
    pageInfo = new PageInfo(1, 20);
  }

  @Override
  public void start() {

  }

  @Override
  public void loadNextPage(Object... params) {
    // When the known total is below one page size there is nothing more to fetch. The view is told
    // the load finished with no data and no error, and no request is sent.
    if(pageInfo.total < pageInfo.page_size){
      attentionView.onLoadComplete(null,null);
    }else {
      if (pageInfo.isLoaded) {
        pageInfo.toNextPage();
      }
      // Needs at least two arguments. For example, ("cat", 3) runs searchSingle and ("cat", "all")
      // runs searchAll. A selector that is neither Integer nor String sends no request, and the
      // view gets no callback.
      if (params[1] instanceof Integer) {
        searchSingle((String) params[0], (Integer) params[1], pageInfo);
      } else if (params[1] instanceof String) {
        searchAll((String) params[0], (String) params[1], pageInfo);
      }
    }
  }

  @Override
  public void loadFirstPage(Object... params) {
    pageInfo.resetPage();
    if (params[1] instanceof Integer) {
      searchSingle((String) params[0], (Integer) params[1], pageInfo);
    } else if (params[1] instanceof String) {
      searchAll((String) params[0], (String) params[1], pageInfo);
    }
  }

  @Override
  public PageInfo getPageInfo() {
    return pageInfo;
  }

  private void searchAll(String name, String classify, PageInfo pageInfo) {
    ApiServiceManager.getInstance().getSearchDataSource()
        .multi_search(name, classify, pageInfo, new Callback<ApiResponse<SearchResponse>>() {
          @Override
          public void onResponse(Call<ApiResponse<SearchResponse>> call,
                                 Response<ApiResponse<SearchResponse>> response) {
            // A 2xx with data delivers the data, and a 2xx without a body or data delivers an
            // empty result. A non-2xx status delivers a new Throwable as the error.
            if (response != null && response.isSuccessful()) {
              ApiResponse<SearchResponse> worksListResponse = response.body();
              if (worksListResponse != null && worksListResponse.data != null) {
                attentionView.onLoadComplete(worksListResponse.data, null);
              } else {
                attentionView.onLoadComplete(null, null);
              }
            } else {
              attentionView.onLoadComplete(null, new Throwable());
            }
          }

          @Override
          public void onFailure(Call<ApiResponse<SearchResponse>> call, Throwable t) {
            attentionView.onLoadComplete(null, t);
          }
        });
  }

  private void searchSingle(String name, int type, PageInfo pageInfo) {
    ApiServiceManager.getInstance().getSearchDataSource()
        .single_search(name, type, pageInfo, new Callback<ApiResponse<SearchResponse>>() {
          @Override
          public void onResponse(Call<ApiResponse<SearchResponse>> call,
                                 Response<ApiResponse<SearchResponse>> response) {
            // HTTP status is not checked here; only the body decides. A network failure passes
            // its Throwable.
            ApiResponse<SearchResponse> worksListResponse = response.body();
            if (worksListResponse != null) {
              attentionView.onLoadComplete(worksListResponse.data, null);
            } else {
              attentionView.onLoadComplete(null,null);
            }
          }

          @Override
          public void onFailure(Call<ApiResponse<SearchResponse>> call, Throwable t) {
            attentionView.onLoadComplete(null,t);
          }
        });
  }
}
