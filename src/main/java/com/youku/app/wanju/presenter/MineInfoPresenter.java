/*
 * Loads the profile for the user's own page and keeps LoginManager's cached user in step with the
 * server. When a cached user exists and the app is past its first launch, the cached token and uid
 * fetch fresh data. Otherwise the cached user, if any, is shown at once, and for a logged-in user
 * initUserInfo reloads it before the fetch. Each successful fetch stores the result, clears the
 * first-launch flag and passes it to the view through onLoadComplete.
 */
package com.youku.app.wanju.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.presenter.inteface.MineInfoContract;
import com.youku.base.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineInfoPresenter implements MineInfoContract.IMineInfoPresenter {

    /**
     * Set only by the constructor; every outcome of loadUserInfo is reported through it.
     */
    private MineInfoContract.MineView mineView;

    @Override
    public void loadUserInfo() {
        final UserInfo userInfoLogin = LoginManager.getInstance().getUserInfo();
        if (userInfoLogin != null && !LoginManager.getInstance().isFirstLaunch()) {
            ApiServiceManager.getInstance().getUserApi().getUserInfo(userInfoLogin.auth_token, userInfoLogin.uid, new Callback<ApiResponse<UserInfo>>() {
                @Override
                public void onResponse(Call<ApiResponse<UserInfo>> call, Response<ApiResponse<UserInfo>> response) {
                    ApiResponse<UserInfo> infoApiResponse = response.body();
                    if (infoApiResponse != null && infoApiResponse.data != null) {
                        UserInfo userInfo = infoApiResponse.data;
                        Logger.e("MinePresenter.loadUserInfo2: " + userInfo);

                            // The token used for the request is copied onto the fresh user before
                            // it is stored, so the cached user keeps the token it was fetched with
                            // whatever the reply carries.
                            userInfo.auth_token = userInfoLogin.auth_token;
                        Logger.e("MinePresenter.loadUserInfoend2: " + userInfo);
                        LoginManager.getInstance().setUserInfo(userInfo);
                        LoginManager.getInstance().setFirstLaunch(false);
                        mineView.onLoadComplete(userInfo, null);
                    } else {
                        // An empty body leaves the cache as it was and shows the cached user; a
                        // network failure does the same here, unlike the other branch, which
                        // passes its throwable.
                        mineView.onLoadComplete(LoginManager.getInstance().getUserInfo(), null);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<UserInfo>> call, Throwable t) {
                    mineView.onLoadComplete(LoginManager.getInstance().getUserInfo(), null);
                }
            });
        } else {
            // The view can be called twice on this path: first with the cached user here, then
            // with the result below, which is (null, null) for a user who is not logged in.
            if (userInfoLogin != null) {
                mineView.onLoadComplete(userInfoLogin, null);
            }
            if (LoginManager.getInstance().isLogin()) {
                LoginManager.getInstance().initUserInfo();
                final UserInfo userInfo = LoginManager.getInstance().getUserInfo();
                // A fetch needs both a non-empty token and a non-empty uid; without them the view
                // gets (null, null).
                if (userInfo != null && !TextUtils.isEmpty(userInfo.auth_token) && !TextUtils.isEmpty(userInfo.uid)) {

                    ApiServiceManager.getInstance().getUserApi().getUserInfo(userInfo.auth_token, userInfo.uid, new Callback<ApiResponse<UserInfo>>() {
                        @Override
                        public void onResponse(Call<ApiResponse<UserInfo>> call, Response<ApiResponse<UserInfo>> response) {
                            ApiResponse<UserInfo> infoApiResponse = response.body();
                            if (infoApiResponse != null && infoApiResponse.data != null) {
                                UserInfo loginUser = infoApiResponse.data;
                                Logger.e("MinePresenter.loadUserInfo1: " + loginUser);
                                loginUser.auth_token = userInfo.auth_token;
                                Logger.e("MinePresenter.loadUserInfo1end: " + loginUser);
                                LoginManager.getInstance().setUserInfo(loginUser);
                                Log.e("DD", "==========================================");
                                // Only this path reports the login to analytics.
                                AnalyticsManager.getInstance().login(loginUser.nickName, loginUser.uid);
                                LoginManager.getInstance().setFirstLaunch(false);
                                mineView.onLoadComplete(loginUser, null);
                            } else {
                                mineView.onLoadComplete(LoginManager.getInstance().getUserInfo(), null);
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse<UserInfo>> call, Throwable t) {
                            mineView.onLoadComplete(null, t);
                        }
                    });
                } else {
                    mineView.onLoadComplete(null, null);
                }
            } else {
                mineView.onLoadComplete(null, null);
            }


        }
    }


    public MineInfoPresenter(MineInfoContract.MineView mineView) {
        this.mineView = mineView;
    }


    @Override
    public void start() {
        loadUserInfo();
    }

}
