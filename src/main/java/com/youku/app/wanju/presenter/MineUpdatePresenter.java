/*
 * Sends profile edits to the server for a DataContract view; update is the only operation here
 * that makes a request, and it hands the reply body to onLoadFinish or the transport error to
 * onLoadFailed.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.presenter.inteface.DataContract;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineUpdatePresenter implements DataContract.IDataPresenter<UserInfo> {

    private DataContract.IDataView<ApiResponse, Throwable> iDataView;

    public MineUpdatePresenter(DataContract.IDataView iDataView) {
        this.iDataView = iDataView;
    }

    @Override
    public void loadData(Object... args) {
    }

    @Override
    public void save(UserInfo data) {

    }

    @Override
    public void update(UserInfo data) {
        ApiServiceManager.getInstance().getUserApi().updateUser(data, new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                ApiResponse apiResponse = response.body();
                // Retrofit leaves the body null for a non-2xx reply, so the view can receive null
                // here and has to check it.
                iDataView.onLoadFinish(apiResponse);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                iDataView.onLoadFailed(t);
            }
        });
    }

    @Override
    public void delete(UserInfo data) {

    }
}
