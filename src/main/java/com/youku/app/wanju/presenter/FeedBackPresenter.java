/*
 * Sends one feedback message through the user API and reports the outcome as a status code through
 * an optional RequestCallBack. load expects (contract, content) as two Strings; with fewer
 * arguments nothing is sent.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.presenter.inteface.PagenateContract;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedBackPresenter implements PagenateContract.IRequsetPresenter {

    private PagenateContract.RequestCallBack feedbackBack;

    public FeedBackPresenter(PagenateContract.RequestCallBack feedbackBack) {
        this.feedbackBack = feedbackBack;
    }

    @Override
    public void start() {


    }

    private void requestData(String contract, String content) {

        ApiServiceManager.getInstance().getUserApi().feedBack(contract, content, new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                ApiResponse worksListResponse = response.body();

                // The callback's first argument is 0 on every path. The status is the server's
                // errno when a body arrived, and -1 for a null body or a network failure. With no
                // callback the result is dropped.
                if (worksListResponse == null || feedbackBack == null) {
                    if (feedbackBack != null) {
                        feedbackBack.callBack(0, -1, null);
                    }
                } else {
                    feedbackBack.callBack(0, worksListResponse.errno, null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (feedbackBack != null) {
                    feedbackBack.callBack(0, -1, null);
                }

            }
        });
    }

    @Override
    public void load(Object... condition) {
        // Arguments beyond the second are ignored, and non-String values throw ClassCastException.
        if (condition.length > 1) {
            requestData((String) condition[0], (String) condition[1]);
        }
    }
}
