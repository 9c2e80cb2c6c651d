/*
 * Reads or changes one secret status value through the user API and reports the outcome through a
 * request callback. load takes a request type as its first argument and, for a set request, the
 * new status as its second; requestData then picks the get or set call. Every callback result
 * carries the request type first, so one callback can serve both calls.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.SecretStatusResponse;
import com.youku.app.wanju.presenter.inteface.PagenateContract;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SecretStatusPresenter implements PagenateContract.IRequsetPresenter {

  private PagenateContract.RequestCallBack productBack;

  public SecretStatusPresenter(PagenateContract.RequestCallBack productBack) {
    this.productBack = productBack;
  }

  /**
   * Request types for the first argument of load. Any other value sends no request.
   */
  public static final int SECRET_SET_STATUS = 1;
  public static final int SECRET_GET_STATUS = 2;


  @Override
  public void start() {

  }

  @Override
  public void load(Object... params) {
    int status = 0;
    // With no arguments nothing happens. The status defaults to 0 when only the type is given, and
    // both arguments must be Integer or the cast throws.
    if (params.length > 0) {
      int type = (Integer) params[0];
      if (params.length > 1) {
        status = (Integer) params[1];
      }
      requestData(type, status);
    }
  }

  private void requestData(int type, int status) {
    if (type == SECRET_SET_STATUS) {
      ApiServiceManager.getInstance().getUserApi()
        .set_status(status, new Callback<ApiResponse<SecretStatusResponse>>() {
          @Override
          public void onResponse(Call<ApiResponse<SecretStatusResponse>> call,
                                 Response<ApiResponse<SecretStatusResponse>> response) {
            ApiResponse<SecretStatusResponse> secretStatusResponse = response.body();
            if (secretStatusResponse != null && secretStatusResponse.data != null) {
              // A successful set passes the returned status and the whole response data object as
              // the third argument.
              productBack
                .callBack(
                  SECRET_SET_STATUS,
                  secretStatusResponse.data.status,
                  secretStatusResponse.data);
            } else {
              // A missing body or data and a network failure both report status -100 with an empty
              // string.
              productBack
                .callBack(
                  SECRET_SET_STATUS,
                  -100,
                  "");
            }
          }

          @Override
          public void onFailure(Call<ApiResponse<SecretStatusResponse>> call, Throwable t) {
            productBack
              .callBack(
                SECRET_SET_STATUS,
                -100,
                "");
          }
        });
    } else if (type == SECRET_GET_STATUS) {
      ApiServiceManager.getInstance().getUserApi()
        .get_status(new Callback<ApiResponse<SecretStatusResponse>>() {
          @Override
          public void onResponse(Call<ApiResponse<SecretStatusResponse>> call,
                                 Response<ApiResponse<SecretStatusResponse>> response) {
            ApiResponse<SecretStatusResponse> secretStatusResponse = response.body();
            if (secretStatusResponse != null && secretStatusResponse.data != null) {
              // A successful get passes only the status. Unlike the set path, the third argument
              // here is an empty string.
              productBack
                .callBack(
                  SECRET_GET_STATUS,
                  secretStatusResponse.data.status,
                  "");
            } else {
              productBack
                .callBack(
                  SECRET_GET_STATUS,
                  -100,
                  "");
            }
          }

          @Override
          public void onFailure(Call<ApiResponse<SecretStatusResponse>> call, Throwable t) {
            productBack
              .callBack(
                SECRET_GET_STATUS,
                -100,
                "");
          }
        });
    }
  }
}
