/*
 * Connects a video-detail view to the remote APIs: each method starts one asynchronous request and
 * reports the outcome through the matching callback on the stored view. Detail loading yields a
 * VideoInfo or a failure, while delete, follow, praise and favorite reduce the reply to a success
 * flag and echo their inputs back so the view can match results to requests. update, save and
 * reportVideo do nothing, and play statistics ignores its reply. The view, set once in the
 * constructor, is the only shared state.
 */
package com.youku.app.wanju.presenter;

import android.util.Log;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.AttentionInfoResponse;
import com.youku.app.wanju.api.response.VideoDetailResponse;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.presenter.inteface.IVideoDetailsPresenter;
import com.youku.base.util.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoDetailsPresenter implements IVideoDetailsPresenter {
    /**
     * May be null; only the loadData callbacks check for that before calling it.
     */
    private IVideoDetailsView detailsView;
    public VideoDetailsPresenter(IVideoDetailsView detailsView) {
        this.detailsView = detailsView;
    }


    @Override
    public void loadData(Object... conditions) {
        // conditions[0] must be the video id as a String; an empty array throws
        // ArrayIndexOutOfBoundsException and any other type throws ClassCastException.
        ApiServiceManager.getInstance().getVideoDataSource().getVideoDetail((String) conditions[0], new Callback<ApiResponse<VideoDetailResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<VideoDetailResponse>> call, Response<ApiResponse<VideoDetailResponse>> response) {
                ApiResponse<VideoDetailResponse> videoDetailListResponse = response.body();
                VideoInfo videoInfo = null;
                // Only the first detail entry is used; a null body, null data or empty list all
                // end in onLoadFailed(null), whereas a transport failure passes a real Throwable.
                if (videoDetailListResponse != null && videoDetailListResponse.data != null && !StringUtil.isNull((videoDetailListResponse.data.detailList))) {
                    videoInfo =  videoDetailListResponse.data.detailList.get(0);
                }

                if (detailsView != null) {
                    if (videoInfo != null) {
                        detailsView.onLoadFinish(videoInfo);
                    } else {
                        detailsView.onLoadFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<VideoDetailResponse>> call, Throwable t) {
                if (detailsView != null) {
                      detailsView.onLoadFailed(t);
                }

            }
        });
    }

    @Override
    public void update(VideoInfo data) {

    }

    @Override
    public void save(VideoInfo data) {

    }

    @Override
    public void delete(VideoInfo data) {
        ApiServiceManager.getInstance().getVideoDataSource().deleteProduct( data.getProductId(), new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Success needs a body whose isSuccess is true; an HTTP error (Retrofit then gives
                // a null body) and a false flag both report false.
                if (response != null && response.body() != null && response.body().isSuccess()) {
                    detailsView.onDeleteFinish(true);
                    return;
                }

                detailsView.onDeleteFinish(false);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                detailsView.onDeleteFinish(false);
            }
        });
    }

    /**
     * The flag picks add or cancel and is echoed back so the view knows which operation the result
     * belongs to.
     */
    @Override
    public void addFollow(String uid, final boolean addFollow) {
        if (addFollow) {
            ApiServiceManager.getInstance().getUserApi().addAttention(uid,
                    new Callback<ApiResponse<AttentionInfoResponse>>() {
                        @Override public void onResponse(Call<ApiResponse<AttentionInfoResponse>> call,
                                                         Response<ApiResponse<AttentionInfoResponse>> response) {
                            // On success the server's follow_status and follow_id are forwarded;
                            // on any failure the status is 0 and the requested uid stands in as
                            // the id.
                            if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                                AttentionInfoResponse resultEntity = response.body().data;
                                detailsView.onFollowResult(addFollow, true,
                                                           resultEntity.follow_status, resultEntity.follow_id);
                            } else {
                                detailsView.onFollowResult(addFollow, false, 0, uid);
                            }
                        }

                        @Override public void onFailure(Call<ApiResponse<AttentionInfoResponse>> call, Throwable t) {
                            Log.i("wan33", "followid uid="+uid);
                            detailsView.onFollowResult(addFollow, false, 0, uid);
                        }
                    });

        } else {
            // Cancelling returns no payload, so even on success the view gets status 0 and the
            // uid; success depends only on isSuccess.
            ApiServiceManager.getInstance().getUserApi().cancelAttention(uid, new Callback<ApiResponse>() {
                @Override public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.body()!= null && response.body().isSuccess()) {
                        detailsView.onFollowResult(addFollow, true, 0, uid);
                    } else {
                        detailsView.onFollowResult(addFollow, false, 0, uid);
                    }
                }

                @Override public void onFailure(Call<ApiResponse> call, Throwable t) {
                    detailsView.onFollowResult(addFollow, false, 0, uid);
                }
            });
        }

    }

    @Override
    public void praiseVideo(final boolean isPraise,final String vid) {
        // One callback serves both praise and unpraise; isPraise and vid are captured so each
        // result reaches the view tagged with its video and direction.
        Callback<ApiResponse> praiseCallBack = new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response != null && response.body() != null && response.body().isSuccess()) {
                    detailsView.onParseResult(vid, isPraise, true);
                    return;
                }

                detailsView.onParseResult(vid, isPraise, false);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                detailsView.onParseResult(vid, isPraise, false);
            }
        };
        // The flag only chooses the endpoint; both replies go through the same callback.
        if (isPraise) {
            ApiServiceManager.getInstance().getUserApi().praiseProduct(vid, praiseCallBack);
        } else {
            ApiServiceManager.getInstance().getUserApi().unPraiseProduct(vid, praiseCallBack);
        }


    }

    @Override
    public void favoriteVideo(final boolean addFavorite, final String vid) {
        // Same pattern as praiseVideo: one shared callback, with the endpoint chosen by
        // addFavorite.
        Callback<ApiResponse> 	favoriteCallBack = new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response != null && response.body() != null && response.body().isSuccess() ) {
                    detailsView.onFavoriteResult(vid, addFavorite, true);
                    return;
                }

                detailsView.onFavoriteResult(vid, addFavorite, false);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                detailsView.onFavoriteResult(vid, addFavorite, false);
            }
        };

        if (addFavorite) {
            ApiServiceManager.getInstance().getUserApi().addProductFavorite(vid, favoriteCallBack);
        } else {
            ApiServiceManager.getInstance().getUserApi().deleteProductFavorite(vid, favoriteCallBack);
        }
    }

    @Override
    public void reportVideo(String vid, String contact, String content) {

    }

    @Override
    public void videoPlayStatistics(String pid) {
        // Fire-and-forget: null goes as the second argument, and neither outcome reaches the view.
        ApiServiceManager.getInstance().getVideoDataSource().videoPlayStatistics(pid, null, new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {

            }
        });

    }
}
