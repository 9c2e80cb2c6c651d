/*
 * Pages through one of three interaction lists (likes, comments or at-mentions) and delivers each
 * page of videos to an IPagenateView. loadFirstPage resets the shared pageInfo and loadNextPage
 * advances it. Both take the list type from condition[0] and pass it to loadLikeInfo, which picks
 * the API call. Each successful reply replaces pageInfo with the server's page_info, so the paging
 * state used by the next call comes from the last reply, not the object built in the constructor.
 * The three reply handlers are identical except for the request they answer.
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

public class InteractPresenter implements PagenateContract.IPagenatePresenter {
    public static final String TYPE_INTERACT_PARAMS = "INTERACT_TYPE";


    /**
     * Values accepted in condition[0] by both load methods. Any other value makes loadLikeInfo
     * send no request and never call onLoadComplete.
     */
    public static final int TYPE_LIKE = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int TYPE_ATME = 3;

    private PagenateContract.IPagenateView attentionView;
    /**
     * Public, and reassigned by every successful reply.
     */
    public PageInfo pageInfo;

    public InteractPresenter(PagenateContract.IPagenateView attentionView) {
        this.attentionView = attentionView;
        pageInfo = new PageInfo(1, 20);
    }

    @Override
    public PageInfo getPageInfo() {
        return pageInfo;
    }


    @Override
    public void loadNextPage(Object... condition) {
        // End-of-list guard: with a total of 7 and a page_size of 20, 7 < 20, so the view gets
        // onLoadComplete(null, null) and no request is sent.
        if (pageInfo.total < pageInfo.page_size) {
            attentionView.onLoadComplete(null, null);
            return;
        }

        // isLoaded is set true here only by a reply with a non-empty list. When it is false, the
        // same page number is requested again.
        if (pageInfo.isLoaded) {
            pageInfo.toNextPage();
        }

        // condition[0] must be a boxed Integer list type.
        loadLikeInfo((int) condition[0], pageInfo);
    }


    @Override
    public void loadFirstPage(Object... condition) {
        // resetPage acts on whichever PageInfo the last reply installed.
        pageInfo.resetPage();
        loadLikeInfo((int) condition[0], pageInfo);
    }


    @Override
    public void start() {

    }

    /**
     * The handlers write the reply's page_info to the field, not to the page parameter.
     */
    private void loadLikeInfo(int type, PageInfo page) {
        if (type == TYPE_LIKE) {
            ApiServiceManager.getInstance().getUserApi().getLikeInfo(page, new Callback<ApiResponse<VideosResponse>>() {
                @Override
                public void onResponse(Call<ApiResponse<VideosResponse>> call, Response<ApiResponse<VideosResponse>> response) {
                    // A non-2xx status is reported as onLoadComplete(null, null). A 2xx reply
                    // without body or data is reported with a bare Throwable, so the view can tell
                    // the two apart only by the error argument.
                    if (response.isSuccessful()) {
                        ApiResponse<VideosResponse> worksListResponse = response.body();
                        if (worksListResponse != null && worksListResponse.data != null) {
                            // The server's page_info object replaces the local one, so later
                            // paging works on it.
                            pageInfo = worksListResponse.data.page_info;
                            // Marking isLoaded only when the list is non-empty means an empty page
                            // does not advance the next loadNextPage.
                            if (!StringUtil.isNull(worksListResponse.data.videoInfoList)) {
                                pageInfo.isLoaded = true;
                            }
                            attentionView.onLoadComplete(worksListResponse.data.videoInfoList, null);
                        } else {
                            attentionView.onLoadComplete(null, new Throwable());
                        }
                    } else {
                        attentionView.onLoadComplete(null, null);
                    }

                }

                @Override
                public void onFailure(Call<ApiResponse<VideosResponse>> call, Throwable t) {
                    // A transport failure passes Throwable t to the view unchanged.
                    attentionView.onLoadComplete(null, t);
                }
            });

        } else if (type == TYPE_COMMENT) {
            // Same handling as the like list, against the comment endpoint.
            ApiServiceManager.getInstance().getUserApi().getCommentInfo(page, new Callback<ApiResponse<VideosResponse>>() {
                @Override
                public void onResponse(Call<ApiResponse<VideosResponse>> call, Response<ApiResponse<VideosResponse>> response) {
                    if (response.isSuccessful()) {
                        ApiResponse<VideosResponse> worksListResponse = response.body();
                        if (worksListResponse != null && worksListResponse.data != null) {
                            pageInfo = worksListResponse.data.page_info;
                            if (!StringUtil.isNull(worksListResponse.data.videoInfoList)) {
                                pageInfo.isLoaded = true;
                            }
                            attentionView.onLoadComplete(worksListResponse.data.videoInfoList, null);
                        } else {
                            attentionView.onLoadComplete(null, new Throwable());
                        }
                    } else {
                        attentionView.onLoadComplete(null, null);
                    }

                }

                @Override
                public void onFailure(Call<ApiResponse<VideosResponse>> call, Throwable t) {
                    attentionView.onLoadComplete(null, t);
                }
            });

        } else if (type == TYPE_ATME) {
            // Same handling again, against the at-me endpoint.
            ApiServiceManager.getInstance().getUserApi().getAtMeInfo(page, new Callback<ApiResponse<VideosResponse>>() {
                @Override
                public void onResponse(Call<ApiResponse<VideosResponse>> call, Response<ApiResponse<VideosResponse>> response) {
                    if (response.isSuccessful()) {
                        ApiResponse<VideosResponse> worksListResponse = response.body();
                        if (worksListResponse != null && worksListResponse.data != null) {
                            pageInfo = worksListResponse.data.page_info;
                            if (!StringUtil.isNull(worksListResponse.data.videoInfoList)) {
                                pageInfo.isLoaded = true;
                            }
                            attentionView.onLoadComplete(worksListResponse.data.videoInfoList, null);
                        } else {
                            attentionView.onLoadComplete(null, new Throwable());
                        }
                    } else {
                        attentionView.onLoadComplete(null, null);
                    }

                }

                @Override
                public void onFailure(Call<ApiResponse<VideosResponse>> call, Throwable t) {
                    attentionView.onLoadComplete(null, t);
                }
            });
        }
    }

}
