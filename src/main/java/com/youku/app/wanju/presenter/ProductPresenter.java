/*
 * Runs favorite add and delete requests against the user API, chosen by one of the four status
 * constants. Each outcome reaches a RequestCallBack as an operation code, an error number and a
 * message. A reply body supplies the server's errno and errmsg unchanged, while a missing body or
 * a transport failure is reported with -100. A call with a known status makes one request and gets
 * one callback; a status matching no constant makes neither.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.presenter.inteface.PagenateContract;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductPresenter implements PagenateContract.IRequsetPresenter {

    /**
     * Operation codes that load takes as its second argument to pick which request to send.
     */
    public static final int ADD_PRODUCT = 10;
    public static final int DELETE_PRODUCT = 11;
    public static final int DELETE_BATCH_PRODUCT = 12;
    public static final int DELETE_ALL_PRODUCT = 13;
    private PagenateContract.RequestCallBack productBack;

    public ProductPresenter(PagenateContract.RequestCallBack productBack) {
        this.productBack = productBack;
    }

    @Override
    public void start() {
    }

    /**
     * param is passed unchanged to the add, delete and batch delete calls; the delete-all call
     * takes no argument, so param is ignored for it.
     */
    private void requestData(String param, int status) {
        if (status == ADD_PRODUCT) {
            ApiServiceManager.getInstance().getUserApi().addProductFavorite(param, new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    ApiResponse<ApiResponse> apiResponse = response.body();
                    if (apiResponse != null) {
                        // errno and errmsg are forwarded without checking, so a body reporting a
                        // server error still arrives as a normal callback, and the receiver tells
                        // success from error by errno.
                        productBack.callBack(ADD_PRODUCT, apiResponse.errno, apiResponse.errmsg);
                    } else {
                        // -100 marks a local failure: a null body, or a transport failure. On
                        // transport failure the message is the throwable's.
                        productBack.callBack(ADD_PRODUCT, -100, "请求失败");
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    // getMessage can return null for a throwable created without a message, so the
                    // callback may get a null message.
                    productBack.callBack(ADD_PRODUCT, -100, t.getMessage());
                }
            });
        } else if (status == DELETE_PRODUCT) {
            ApiServiceManager.getInstance().getUserApi().deleteProductFavorite(param, new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    ApiResponse<ApiResponse> apiResponse = response.body();
                    if (apiResponse != null) {
                        productBack.callBack(DELETE_PRODUCT, apiResponse.errno, apiResponse.errmsg);
                    } else {
                        // Retrofit gives a null body for non-2xx replies, so HTTP errors are also
                        // reported as -100 with this fixed message.
                        productBack.callBack(DELETE_PRODUCT, -100, "请求失败");
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    productBack.callBack(DELETE_PRODUCT, -100, t.getMessage());
                }
            });
        } else if (status == DELETE_BATCH_PRODUCT) {
            ApiServiceManager.getInstance().getUserApi().deleteBatchProductFavorite(param, new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    ApiResponse<ApiResponse> apiResponse = response.body();
                    if (apiResponse != null ) {
                        productBack.callBack(DELETE_BATCH_PRODUCT, apiResponse.errno, apiResponse.errmsg);
                    } else {
                        productBack.callBack(DELETE_BATCH_PRODUCT, -100, "请求失败");
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    productBack.callBack(DELETE_BATCH_PRODUCT, -100, t.getMessage());
                }
            });
        } else if (status == DELETE_ALL_PRODUCT) {
            ApiServiceManager.getInstance().getUserApi().deleteAllProductFavorite(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    ApiResponse<ApiResponse> apiResponse = response.body();
                    if (apiResponse != null) {
                        productBack.callBack(DELETE_BATCH_PRODUCT, apiResponse.errno, apiResponse.errmsg);
                    } else {
                        productBack.callBack(DELETE_BATCH_PRODUCT, -100, "请求失败");
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    productBack.callBack(DELETE_BATCH_PRODUCT, -100, t.getMessage());
                }
            });
        }
    }

    @Override
    public void load(Object... args) {
        // args[0] must be a String or null and args[1] an Integer, or the casts throw before any
        // request starts; DELETE_ALL_PRODUCT still needs two arguments, though index 0 may be null
        // for it.
        requestData((String) args[0], (int) args[1]);
    }
}
