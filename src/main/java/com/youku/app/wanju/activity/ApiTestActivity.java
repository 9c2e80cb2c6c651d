/*
 * A test screen whose buttons each fire one API call and log the outcome with Logger.e; no result
 * changes the screen. The user and token are read once in onCreate, so a later login or logout is
 * not seen until the activity is created again. Buttons that need a user return at once when no
 * one is logged in. The CMS and home buttons work either way.
 */
package com.youku.app.wanju.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.base.BaseActivity;
import com.youku.app.wanju.R;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.CMSModulesResponse;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.base.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiTestActivity extends BaseActivity {

	private UserInfo userInfo;
	private String auth_token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_test_page);
		// The calls act for the logged-in user.
		userInfo = LoginManager.getInstance().getUserInfo();
		// auth_token stays null when no user is logged in; of the calls here, only logout sends
		// it.
		auth_token = userInfo != null ? userInfo.auth_token : null;
	}

	public void onViewClick(View v) {
		if (R.id.login_btn_sns_normal == v.getId()) {

		} else if (R.id.login_btn_sns_get == v.getId()) {
			if (userInfo == null) return;
			// Retrofit calls onResponse for any HTTP reply, error statuses included, so a logged
			// null body can come from a non-2xx status. onFailure covers network or conversion
			// errors.
			ApiServiceManager.getInstance().getUserApi().getUserInfo(userInfo.uid, "", new Callback<ApiResponse<UserInfo>>() {
				@Override
				public void onResponse(Call<ApiResponse<UserInfo>> call, Response<ApiResponse<UserInfo>> response) {
					Logger.e("onLoginResponse: " + response.body());
				}

				@Override
				public void onFailure(Call<ApiResponse<UserInfo>> call, Throwable t) {
					Logger.e("onLoginFailure: " + t.toString());
				}
			});
		} else if (R.id.login_btn_sns_logout == v.getId()) {
			if (userInfo == null) return;
			// Sends the token captured in onCreate, not one read again from LoginManager.
			ApiServiceManager.getInstance().getUserApi().logout(userInfo.uid, auth_token, new Callback<ApiResponse>() {
				@Override
				public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
					Logger.e("onLoginResponse: " + response.body());
				}

				@Override
				public void onFailure(Call<ApiResponse> call, Throwable t) {
					Logger.e("onLoginFailure: " + t.toString());
				}
			});
		} else if (R.id.login_btn_sns_update == v.getId()) {
			if (userInfo == null) return;
			userInfo.nickName = "OOXX_" + System.currentTimeMillis();
			userInfo.auth_token = auth_token;
		} else if (R.id.login_btn_sns_youku == v.getId() || R.id.login_btn_sns_wechat == v.getId() || R.id.login_btn_sns_qq == v.getId() || R.id.login_btn_sns_weibo == v.getId()) {

		} else if (R.id.login_btn_home == v.getId()) {
			Intent intent = new Intent();
			intent.setClass(this, HomePageActivity.class);
			startActivity(intent);
		} else if (R.id.login_btn_cms == v.getId()) {
			// Needs no user, so this call runs even when userInfo is null.
			ApiServiceManager.getInstance().getCommonDataSource().getCMSModules(new Callback<ApiResponse<CMSModulesResponse>>() {
				@Override
				public void onResponse(Call<ApiResponse<CMSModulesResponse>> call, Response<ApiResponse<CMSModulesResponse>> response) {
					Logger.e("login_btn_cms: " + response.body());
				}

				@Override
				public void onFailure(Call<ApiResponse<CMSModulesResponse>> call, Throwable t) {
					Logger.e("login_btn_cms: " + t.toString());
				}
			});
		}

	}

}
