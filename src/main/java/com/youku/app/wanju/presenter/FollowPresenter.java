/*
 * Sends a follow or unfollow request for a user id through the user API and reports the result to
 * one RequestCallBack. load reads a user id and an action code from its arguments and passes them
 * to requestData, which picks the API call. Retrofit callbacks turn each reply into callBack(type,
 * code, payload). After each handled response they also dispatch an OBSERVER_FOLLOWED_CHANGED
 * event so listeners can refresh. The presenter keeps no paging state, and start does nothing.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.AttentionInfoResponse;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.base.observer.ObserverManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowPresenter implements PagenateContract.IRequsetPresenter {

    /**
     * Action codes expected in condition[1] of load. They are passed back as the first argument of
     * callBack, so one receiver can tell follow results from unfollow results.
     */
    public static final int ADD_ATTENTION_TYPE = 10;
    public static final int CANCEL_ATTENTION_TYPE = 11;

    /**
     * Receives every result. It is set once in the constructor and called from the Retrofit
     * callback threads.
     */
    private PagenateContract.RequestCallBack productBack;

    public FollowPresenter(PagenateContract.RequestCallBack productBack) {
        this.productBack = productBack;
    }


    @Override
    public void start() {

    }

    /**
     * Any type other than the two constants sends no request and triggers no callBack.
     */
    private void requestData(String uid, int type) {
        if (type == ADD_ATTENTION_TYPE) {
            ApiServiceManager.getInstance().getUserApi().addAttention(uid, new Callback<ApiResponse<AttentionInfoResponse>>() {
                @Override
                public void onResponse(Call<ApiResponse<AttentionInfoResponse>> call, Response<ApiResponse<AttentionInfoResponse>> response) {
                    try {
                        ApiResponse<AttentionInfoResponse> worksListResponse = response.body();
                        if (worksListResponse != null) {
                            if (worksListResponse.errno == 0) {
                                // On success the code is errno, which is 0 here, and the payload
                                // is the follow_status the server returned.
                                productBack.callBack(ADD_ATTENTION_TYPE, worksListResponse.errno, worksListResponse.data.follow_status);
                            } else {
                                // A server error becomes code -100 with the server's errmsg. A
                                // missing body or a transport failure also gives -100 but with an
                                // empty string, so only the message tells them apart.
                                productBack.callBack(ADD_ATTENTION_TYPE, -100, worksListResponse.errmsg);
                            }
                        } else {
                            productBack.callBack(ADD_ATTENTION_TYPE, -100, "");
                        }
                    } catch (Exception e) {
                        // An exception thrown while reading the body or inside callBack is only
                        // logged. Control still reaches the event dispatch below.
                        e.printStackTrace();
                    }

                    //关注的时候发送消息列表刷新消息
                    ObserverManager.getInstance().dispatchEvent("OBSERVER_FOLLOWED_CHANGED", null);
                }

                @Override
                public void onFailure(Call<ApiResponse<AttentionInfoResponse>> call, Throwable t) {
                    // A transport failure reports -100 but, unlike onResponse, dispatches no
                    // change event.
                    productBack.callBack(ADD_ATTENTION_TYPE, -100, "");
                }
            });

        } else if (type == CANCEL_ATTENTION_TYPE) {
            // The raw ApiResponse type is used because only errno and errmsg are read. A
            // successful unfollow reports an empty payload, not a follow status.
            ApiServiceManager.getInstance().getUserApi().cancelAttention(uid, new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    try {
                        ApiResponse worksListResponse = response.body();
                        if (worksListResponse != null) {
                            if (worksListResponse.errno == 0) {
                                productBack.callBack(CANCEL_ATTENTION_TYPE, worksListResponse.errno,"");
                            } else {
                                productBack.callBack(CANCEL_ATTENTION_TYPE, -100, worksListResponse.errmsg);
                            }
                        } else {
                            productBack.callBack(CANCEL_ATTENTION_TYPE, -100, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Dispatched after every handled unfollow response, including server errors,
                    // so listeners refresh even when the change was rejected.
                    ObserverManager.getInstance().dispatchEvent("OBSERVER_FOLLOWED_CHANGED",null);
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    productBack.callBack(CANCEL_ATTENTION_TYPE, -100, "");
                }
            });
        }
    }


    @Override
    public void load(Object... condition) {
        // condition[0] must be a String user id and condition[1] a boxed Integer. Any other type
        // throws ClassCastException here, on the caller's thread.
        requestData((String) condition[0], (int) condition[1]);
    }

}
