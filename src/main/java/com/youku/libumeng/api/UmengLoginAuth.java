/*
 * Runs a third-party social login in two stages. First the chosen provider's OAuth flow is run
 * through the Umeng manager, which yields a string map. That map is copied into a UserOauth and
 * sent to the app's own login service for QQ, Weibo or WeChat. Results reach the caller only
 * through ILoginCallBack. Each login overload pairs with the getUserInfo overload of the same
 * shape; the Dialog variant also shows a progress dialog while the server request runs. All shared
 * state lives in the singleton managers, and each OAuth handler clears the Umeng OAuth state
 * before reporting.
 */
package com.youku.libumeng.api;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.youku.base.util.StringUtil;
import com.youku.libumeng.ILoginCallBack;
import com.youku.libumeng.R;
import com.youku.libumeng.THIRD_TYPE;
import com.youku.libumeng.ThirdOauthApi;
import com.youku.libumeng.UMengLoginManager;
import com.youku.libumeng.WeiXinLoginManager;
import com.youku.libumeng.api.response.ApiResponse;
import com.youku.libumeng.vo.UserAuthInfo;
import com.youku.libumeng.vo.UserOauth;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static methods and no fields, so the instances returned by UMengLoginManager,
 * WeiXinLoginManager and LoginApiServiceManager are the only state a login touches.
 */
public class UmengLoginAuth {

	/**
	 * Entry point without a progress dialog: the OAuth result goes to parserUserData and then to
	 * the dialog-free getUserInfo, and each failure is reported as a localized message.
	 */
	public static void login(final Activity context, final THIRD_TYPE type, final ILoginCallBack callBack){
		   // The WeChat manager receives the activity and callback for every login type, not only
		   // WEIXIN, and always before the OAuth request starts.
		   WeiXinLoginManager.getInstance().initWeiXinLogin(context,callBack);
		    // Each of the three handlers calls clearOauth. Error and cancel differ only in the
		    // string resource sent to onLoginFailBack, so the caller can tell them apart only by
		    // the message text.
		    UMengLoginManager.getInstance().getOauthApi(context).oauth(type,new ThirdOauthApi.OnOauthCallback() {
				@Override
				public void onSuccess(THIRD_TYPE type, Map<String, String> data) {
					// the returned data holds the access token, so only its keys are logged
					Log.e("DD", "qq login success,return="+data.keySet());
					UMengLoginManager.getInstance().clearOauth();
					UserOauth userOauth = parserUserData(data);
					// On a non-null result the server exchange runs; the outcome is reported later
					// from the network callback, not from this method.
					if(userOauth!=null) {
						getUserInfo(context, type, userOauth, callBack);
					}else{
						callBack.onLoginFailBack(type,context.getResources().getString(R.string.umeng_auth_fail));
					}
				}

				@Override
				public void onError(THIRD_TYPE type) {
					UMengLoginManager.getInstance().clearOauth();
					Log.e("DD", "qq login error");
					callBack.onLoginFailBack(type,context.getResources().getString(R.string.umeng_auth_fail));

				}
				@Override
				public void onCancel(THIRD_TYPE type) {
					UMengLoginManager.getInstance().clearOauth();
					Log.e("DD", "qq login cancel");
					callBack.onLoginFailBack(type,context.getResources().getString(R.string.umeng_auth_cancel));
				}
			});

	}

	/**
	 * Same flow as the other login, but the dialog is also handed to the WeChat manager and to
	 * getUserInfo. Nothing here shows it during the OAuth step itself.
	 */
	public static void login(final Activity fragmentActivity, final THIRD_TYPE type, final Dialog progressBar,final ILoginCallBack callBack){
		WeiXinLoginManager.getInstance().initWeiXinLogin(fragmentActivity,progressBar,callBack);
		UMengLoginManager.getInstance().getOauthApi(fragmentActivity).oauth(type,new ThirdOauthApi.OnOauthCallback() {
			@Override
			public void onSuccess(THIRD_TYPE type, Map<String, String> data) {
				// the returned data holds the access token, so only its keys are logged
				Log.e("DD", "qq login success,return="+data.keySet());
				// Here the map is parsed before clearOauth runs, the reverse of the other
				// overload; the parsed object holds its own copies of the strings.
				UserOauth userOauth = parserUserData(data);
				UMengLoginManager.getInstance().clearOauth();
				if(userOauth!=null) {
					getUserInfo(fragmentActivity,type, userOauth , progressBar,callBack);
				}else{
					callBack.onLoginFailBack(type,fragmentActivity.getResources().getString(R.string.umeng_auth_fail));
				}
			}

			@Override
			public void onError(THIRD_TYPE type) {
				UMengLoginManager.getInstance().clearOauth();
				Log.e("DD", "qq login error");
				callBack.onLoginFailBack(type,fragmentActivity.getResources().getString(R.string.umeng_auth_fail));

			}
			@Override
			public void onCancel(THIRD_TYPE type) {
				UMengLoginManager.getInstance().clearOauth();
				Log.e("DD", "qq login cancel");
				callBack.onLoginFailBack(type,fragmentActivity.getResources().getString(R.string.umeng_auth_cancel));
			}
		});

	}
	/**
	 * Chooses the server endpoint by type. Any type other than QQ, WEIBO or WEIXIN sends no
	 * request and never calls the callback. In every branch success means a non-null body with
	 * errno 0; anything else becomes onLoginFailBack.
	 */
	private static void getUserInfo(final Activity activity, final THIRD_TYPE type, final UserOauth userOauth, final ILoginCallBack callBack){
		if(type == THIRD_TYPE.QQ) {
          // The QQ request sends the token, uid (which may hold the unionid, see parserUserData),
          // openid and expires_in. expires_in is passed twice, followed by the fixed "Qzone" and 1
          // arguments.
          LoginApiServiceManager.getInstance().getLoginDataSource().qqLogin(userOauth.access_token,userOauth.uid, userOauth.openid,
			  userOauth.expires_in,"Qzone",userOauth.expires_in,1,new Callback<ApiResponse<UserAuthInfo>>() {
					@Override
					public void onResponse(Call<ApiResponse<UserAuthInfo>> call, Response<ApiResponse<UserAuthInfo>> response) {
						ApiResponse<UserAuthInfo> apiResponse = response.body();
						// apiResponse.data goes to the caller as it is, even if the server left it
						// null.
						if(apiResponse!=null&&apiResponse.errno==0) {
							UserAuthInfo userInfo = apiResponse.data;
							if(callBack!=null) {
								callBack.onLoginSuccessBack(THIRD_TYPE.QQ,userInfo);
							}
						}else{
							// Retrofit gives a null body for a non-2xx HTTP response. For example,
							// a 500 reply leaves error null here, so the caller gets the
							// umeng_auth_fail text.
							String error = apiResponse!=null ? apiResponse.errmsg : null;
							if(StringUtil.isNull(error)){
								error = activity.getResources().getString(R.string.umeng_auth_fail);
							}
							if(callBack!=null) {
								callBack.onLoginFailBack(THIRD_TYPE.QQ, error);
							}
						}
					}

					@Override
					public void onFailure(Call<ApiResponse<UserAuthInfo>> call, Throwable t) {
						if(callBack!=null){
							callBack.onLoginFailBack(THIRD_TYPE.QQ,activity.getResources().getString(R.string.umeng_auth_fail));
						}
					}
				});

		}else if(type == THIRD_TYPE.WEIBO){
			// The Weibo request uses only the token, uid and expires_in; openid is not sent.
			LoginApiServiceManager.getInstance().getLoginDataSource().sinaLogin(userOauth.access_token,
					userOauth.uid,userOauth.expires_in,new Callback<ApiResponse<UserAuthInfo>>() {
						@Override
						public void onResponse(Call<ApiResponse<UserAuthInfo>> call, Response<ApiResponse<UserAuthInfo>> response) {
							ApiResponse<UserAuthInfo> apiResponse = response.body();
							if(apiResponse!=null&&apiResponse.errno==0){
								UserAuthInfo userInfo = apiResponse.data;
								if(callBack!=null) {
									callBack.onLoginSuccessBack(THIRD_TYPE.WEIBO,userInfo);
								}
							}else{
								String error = apiResponse!=null ? apiResponse.errmsg : null;
								if(StringUtil.isNull(error)){
									error = activity.getResources().getString(R.string.umeng_auth_fail);
								}
								if(callBack!=null) {
									callBack.onLoginFailBack(THIRD_TYPE.WEIBO, error);
								}
							}
						}
						@Override
						public void onFailure(Call<ApiResponse<UserAuthInfo>> call, Throwable t) {
							if(callBack!=null) {
								callBack.onLoginFailBack(THIRD_TYPE.WEIBO, activity.getResources().getString(R.string.umeng_auth_fail));
							}
						}
					});

		}else if(type == THIRD_TYPE.WEIXIN){
			// Only the openid is logged. None of the userOauth fields go into the WeChat request
			// that follows.
			Log.e("DD","qq login success,return= openid"+userOauth.openid);
			LoginApiServiceManager.getInstance().getLoginDataSource().wechatLogin("",
					 new Callback<ApiResponse<UserAuthInfo>>() {
						@Override
						public void onResponse(Call<ApiResponse<UserAuthInfo>> call, Response<ApiResponse<UserAuthInfo>> response) {
							ApiResponse<UserAuthInfo> apiResponse = response.body();
							if(apiResponse!=null&&apiResponse.errno==0){
								UserAuthInfo userInfo = apiResponse.data;
								if(callBack!=null) {
									callBack.onLoginSuccessBack(THIRD_TYPE.WEIXIN,userInfo);
								}
							}else{
								String error = apiResponse!=null ? apiResponse.errmsg : null;
								if(StringUtil.isNull(error)){
									error = activity.getResources().getString(R.string.umeng_auth_fail);
								}
								if(callBack!=null) {
									callBack.onLoginFailBack(THIRD_TYPE.WEIXIN, error);
								}
							}
						}
						@Override
						public void onFailure(Call<ApiResponse<UserAuthInfo>> call, Throwable t) {
							if(callBack!=null) {
								callBack.onLoginFailBack(THIRD_TYPE.WEIXIN, activity.getResources().getString(R.string.umeng_auth_fail));
							}
						}
					});

		}
	}

	/**
	 * Like the overload without a dialog, but each known-type branch shows progressBar right
	 * before its request. An unknown type neither shows the dialog nor reports back.
	 */
	private static void getUserInfo(final Activity activity, final THIRD_TYPE type, final UserOauth userOauth,
									final Dialog progressBar, final ILoginCallBack callBack){
		if(type == THIRD_TYPE.QQ) {
			// The dialog is shown only while the activity exists and is not finishing, because
			// showing a dialog on a finishing activity can throw a bad window token error.
			if(progressBar!=null&&activity!=null&&!activity.isFinishing()){
				progressBar.show();
			}
			LoginApiServiceManager.getInstance().getLoginDataSource().qqLogin(userOauth.access_token, userOauth.uid, userOauth.openid,
					userOauth.expires_in,"Qzone",userOauth.expires_in,1,new Callback<ApiResponse<UserAuthInfo>>() {

						@Override
						public void onResponse(Call<ApiResponse<UserAuthInfo>> call, Response<ApiResponse<UserAuthInfo>> response) {
							ApiResponse<UserAuthInfo> apiResponse = response.body();
							if(apiResponse!=null&&apiResponse.errno==0) {
								UserAuthInfo userInfo = apiResponse.data;
								if(callBack!=null) {
									callBack.onLoginSuccessBack(THIRD_TYPE.QQ, userInfo);

								}
							}else{
								String error = apiResponse!=null ? apiResponse.errmsg : null;
								if(StringUtil.isNull(error)){
									error = activity.getResources().getString(R.string.umeng_auth_fail);
								}
								// In this method the dialog is dismissed in this error branch
								// and in onFailure, after the callback. The success path
								// leaves progressBar as it is.
								callBack.onLoginFailBack(THIRD_TYPE.QQ, error);
								if(progressBar!=null&&activity!=null&&!activity.isFinishing()) {
									progressBar.dismiss();
								}
							}
						}
						@Override
						public void onFailure(Call<ApiResponse<UserAuthInfo>> call, Throwable t) {
							if(callBack!=null) {
								callBack.onLoginFailBack(THIRD_TYPE.QQ, activity.getResources().getString(R.string.umeng_auth_fail));
							}
							// The dismiss uses the same activity guard as show, so if the activity
							// finished in the meantime the dialog is left alone.
							if(progressBar!=null&&activity!=null&&!activity.isFinishing()) {
								progressBar.dismiss();
							}
						}
					});

		}else if(type == THIRD_TYPE.WEIBO){
			// Same show guard as the QQ branch; each branch repeats it because showing only
			// happens for the three handled types.
			if(progressBar!=null&&activity!=null&&!activity.isFinishing()){
				progressBar.show();
			}
			LoginApiServiceManager.getInstance().getLoginDataSource().sinaLogin(userOauth.access_token,
					userOauth.uid,userOauth.expires_in,new Callback<ApiResponse<UserAuthInfo>>() {
						@Override
						public void onResponse(Call<ApiResponse<UserAuthInfo>> call,
											   Response<ApiResponse<UserAuthInfo>> response) {
							ApiResponse<UserAuthInfo> apiResponse = response.body();
							if(apiResponse!=null&&apiResponse.errno==0){
								UserAuthInfo userInfo = apiResponse.data;
								if(callBack!=null) {
									callBack.onLoginSuccessBack(THIRD_TYPE.WEIBO, userInfo);
								}
							}else{
								String error = apiResponse!=null ? apiResponse.errmsg : null;
								if(StringUtil.isNull(error)){
									error = activity.getResources().getString(R.string.umeng_auth_fail);
								}
								callBack.onLoginFailBack(THIRD_TYPE.WEIBO, error);
								// The dismiss runs after the failure callback, so the callback
								// runs while the dialog is still visible.
								if(progressBar!=null&&activity!=null&&!activity.isFinishing()) {
									progressBar.dismiss();
								}
							}
						}

						@Override
						public void onFailure(Call<ApiResponse<UserAuthInfo>> call, Throwable t) {
							if(callBack!=null) {
								callBack.onLoginFailBack(THIRD_TYPE.WEIBO, activity.getResources().getString(R.string.umeng_auth_fail));
							}
							if(progressBar!=null&&activity!=null&&!activity.isFinishing()) {
								progressBar.dismiss();
							}
						}
					});

		}else if(type == THIRD_TYPE.WEIXIN){
			// The WeChat branch shows the dialog before logging and sending its request, in the
			// same order as the other branches.
			if(progressBar!=null&&activity!=null&&!activity.isFinishing()){
				progressBar.show();
			}
			Log.e("DD","qq login success,return= openid"+userOauth.openid);
			LoginApiServiceManager.getInstance().getLoginDataSource().wechatLogin("",
					 new Callback<ApiResponse<UserAuthInfo>>() {
						@Override
						public void onResponse(Call<ApiResponse<UserAuthInfo>> call,
											   Response<ApiResponse<UserAuthInfo>> response) {
							ApiResponse<UserAuthInfo> apiResponse = response.body();
							// The whole response object is logged through its toString, before
							// errno is checked.
							Log.e("DD", "qq login success,return="+apiResponse);
							if(apiResponse!=null&&apiResponse.errno==0){
								UserAuthInfo userInfo = apiResponse.data;
								if(callBack!=null) {
									callBack.onLoginSuccessBack(THIRD_TYPE.WEIXIN, userInfo);
								}
							}else{
								Log.e("DD","qq login success,return= apiResponse"+apiResponse);
								String error = apiResponse!=null ? apiResponse.errmsg : null;
								if(StringUtil.isNull(error)){
									error = activity.getResources().getString(R.string.umeng_auth_fail);
								}
								callBack.onLoginFailBack(THIRD_TYPE.WEIXIN, error);
								if(progressBar!=null&&activity!=null&&!activity.isFinishing()) {
									progressBar.dismiss();
								}
							}
						}

						@Override
						public void onFailure(Call<ApiResponse<UserAuthInfo>> call, Throwable t) {
							// A failure logs the Call's string form; the Throwable itself is not
							// logged.
							Log.e("DD","qq login success,return= call"+call.toString());
							if(callBack!=null) {
								callBack.onLoginFailBack(THIRD_TYPE.WEIXIN, activity.getResources().getString(R.string.umeng_auth_fail));
							}
							if(progressBar!=null&&activity!=null&&!activity.isFinishing()) {
								progressBar.dismiss();
							}
						}
					});

		}
	}
	/**
	 * Copies only the access_token, uid, unionid, expires_in and openid entries and ignores all
	 * other keys. A key that is absent leaves that field at the UserOauth default. A key that is
	 * present but maps to null sets the field to null.
	 */
	private static UserOauth parserUserData(Map<String, String> data){

			UserOauth userOauth = new UserOauth();
			if(data.containsKey("access_token")) {
				userOauth.access_token = data.get("access_token");
			}
			if(data.containsKey("uid")) {
				userOauth.uid = data.get("uid");
			}
			// unionid, when present, takes the place of uid
			if(data.containsKey("unionid")) {
				// Example: {"uid":"a","unionid":"b"} gives uid "b"; with only {"uid":"a"}, uid
				// stays "a".
				userOauth.uid = data.get("unionid");
			}
			if(data.containsKey("expires_in")) {
				userOauth.expires_in = data.get("expires_in");
			}
			if(data.containsKey("openid")) {
				userOauth.openid = data.get("openid");
			}
			return userOauth;
	}
}
