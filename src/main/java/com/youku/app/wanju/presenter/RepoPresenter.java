/*
 * Sends favorite add and delete requests for the material library and reports each outcome to a
 * RequestCallBack as an action code, an error number and a message. load unpacks the id and the
 * action code, and requestData picks one of four endpoints by that code. A reply with a body
 * passes on its errno and errmsg; a missing body reports -100 with a fixed failure text; a network
 * failure reports -100 with the call's string form.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.vo.PageInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 素材库收藏的添加与删除
 */
public class RepoPresenter implements PagenateContract.IRequsetPresenter {

    private PageInfo pageInfo;
    private PagenateContract.RequestCallBack repoCallBack;
    /**
     * Action codes that load accepts as its second condition and that are passed back through
     * callBack.
     */
    public static final int ADD_REPO = 10;
    public static final int DELETE_REPO = 11;
    public static final int DELETE_BATCH_REPO = 12;
    public static final int DELETE_ALL_REPO = 13;

    public RepoPresenter(PagenateContract.RequestCallBack repoCallBack) {
        this.repoCallBack = repoCallBack;
    }

    @Override
    public void start() {

    }

    /**
     * rid goes to the add, delete and batch delete endpoints; the delete-all endpoint takes no id.
     * A code outside the four constants sends nothing, and the callback is not called.
     */
    private void requestData(String rid, int status) {

        if (status == ADD_REPO) {
            ApiServiceManager.getInstance().getUserApi().addRepoFavorite(rid,new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // Retrofit gives a null body for non-2xx replies, so HTTP errors also land in
                    // the -100 branch.
                    ApiResponse<ApiResponse> addRepoResponse = response.body();
                    if (addRepoResponse != null) {
                        repoCallBack.callBack(ADD_REPO, addRepoResponse.errno, addRepoResponse.errmsg);
                    } else {
                        repoCallBack.callBack(ADD_REPO, -100, "请求失败");
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    // -100 marks a failure on the client side; the message is the call's string
                    // form, not the throwable's.
                    repoCallBack.callBack(ADD_REPO, -100, call.toString());
                }
            });

        } else if (status == DELETE_REPO) {
            ApiServiceManager.getInstance().getUserApi().deleteRepoFavorite(rid,new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    ApiResponse<ApiResponse> deleteRepoResponse = response.body();
                    if (deleteRepoResponse != null) {
                        repoCallBack.callBack(DELETE_REPO, deleteRepoResponse.errno, deleteRepoResponse.errmsg);
                    } else {
                        repoCallBack.callBack(DELETE_REPO, -100, "请求失败");
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    repoCallBack.callBack(DELETE_REPO, -100, call.toString());
                }
            });
        }else if (status == DELETE_BATCH_REPO) {
            ApiServiceManager.getInstance().getUserApi().deleteBatchRepoFavorite(rid,new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    ApiResponse<ApiResponse> deleteBatchResponse = response.body();
                    if (deleteBatchResponse != null) {
                        repoCallBack.callBack(DELETE_BATCH_REPO, deleteBatchResponse.errno, deleteBatchResponse.errmsg);
                    } else {
                        repoCallBack.callBack(DELETE_BATCH_REPO, -100, "请求失败");
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    repoCallBack.callBack(DELETE_BATCH_REPO, -100, call.toString());
                }
            });
        }else if (status == DELETE_ALL_REPO) {
            ApiServiceManager.getInstance().getUserApi().deleteAllRepoFavorite(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    ApiResponse<ApiResponse> deleteAllResponse = response.body();
                    if (deleteAllResponse != null) {
                        repoCallBack.callBack(DELETE_BATCH_REPO, deleteAllResponse.errno, deleteAllResponse.errmsg);
                    } else {
                        repoCallBack.callBack(DELETE_BATCH_REPO, -100, "请求失败");
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    repoCallBack.callBack(DELETE_BATCH_REPO, -100, call.toString());
                }
            });
        }
    }

    @Override
    public void load(Object... conditions) {
        // conditions[0] must be a String id and conditions[1] an Integer action code. Fewer
        // arguments throw ArrayIndexOutOfBoundsException, and other types throw
        // ClassCastException.
        requestData((String)conditions[0],(Integer)conditions[1]);
    }

}
