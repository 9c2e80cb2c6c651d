/*
 * Exchanges a WeChat authorization code for UserAuthInfo through the shared LoginDataSource and
 * reports the outcome to a registered callback. A caller first stores a context, an optional
 * dialog and a callback on the singleton with initWeiXinLogin, then calls getUserInfo. The
 * asynchronous success, error or failure path notifies the callback, dismisses the dialog, clears
 * the stored fields with reset and calls UMengLoginManager.clearOauth. The fields are shared
 * instance state, so calling init again before a response arrives replaces the callback that
 * response will notify.
 */
package com.youku.libumeng;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.youku.base.util.StringUtil;
import com.youku.libumeng.api.LoginApiServiceManager;
import com.youku.libumeng.api.response.ApiResponse;
import com.youku.libumeng.vo.UserAuthInfo;

import retrofit2.Call;
import retrofit2.Response;

public class WeiXinLoginManager {
    private Context context;
    private Dialog progressBar;
    private static WeiXinLoginManager mInstance = null;
    private static final Object mInstanceSync = new Object();
    private ILoginCallBack callBack;

    /**
     * Creates the instance lazily under the lock, so every call after the first returns the same
     * object.
     */
    public static WeiXinLoginManager getInstance() {
        synchronized (mInstanceSync) {
            if (mInstance != null) { //线程安全的单例模式
                return mInstance;
            }
            mInstance = new WeiXinLoginManager();
        }
        return mInstance;
    }

    public void initWeiXinLogin(Context context, ILoginCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * The dialog is shown when getUserInfo starts and dismissed on every outcome.
     */
    public void initWeiXinLogin(Context context, Dialog progressBar, ILoginCallBack callBack) {
        this.context = context;
        this.progressBar = progressBar;
        this.callBack = callBack;
    }

    /**
     * 通过code获取用户信息
     *
     * @param code
     */
    public void getUserInfo(String code) {
        // progressBar is null when the two-argument init was used, so no dialog is shown.
        if (progressBar != null) {
            progressBar.show();
        }
        Log.e("DD", "qq login success,return= wx_code");
        LoginApiServiceManager.getInstance().getLoginDataSource().wechatLogin(code, new retrofit2.Callback<ApiResponse<UserAuthInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<UserAuthInfo>> call, Response<ApiResponse<UserAuthInfo>> response) {
                // Retrofit's body() is null for non-2xx HTTP responses, which sends them to the
                // else branch.
                ApiResponse apiResponse = response.body();
                Log.e("DD", "qq login success,return=" + apiResponse);

                if (apiResponse != null && apiResponse.errno == 0) {
                    UserAuthInfo data = (UserAuthInfo) apiResponse.data;
                    if (null != callBack) {
                        callBack.onLoginSuccessBack(THIRD_TYPE.WEIXIN, data);
                    }
                    if (progressBar != null) {
                        progressBar.dismiss();
                    }
                    reset();
                } else {
                    Log.e("DD", "qq login success,return= apiResponse" + apiResponse);
                    // The fallback text is used when the server sends no errmsg or no body at all,
                    // for example a null body gives resutMsg null.
                    String resutMsg = apiResponse != null ? apiResponse.errmsg : null;
                    String msg = StringUtil.isNull(resutMsg) ? "抱歉，登录失败!" : resutMsg;
                    if (null != callBack) {
                        callBack.onLoginFailBack(THIRD_TYPE.WEIXIN, msg);
                    }
                    if (progressBar != null) {
                        progressBar.dismiss();
                    }
                    reset();
                }
                // Runs after both branches, so OAuth state is cleared whether the server accepted
                // the code or not.
                UMengLoginManager.getInstance().clearOauth();
            }

            @Override
            public void onFailure(Call<ApiResponse<UserAuthInfo>> call, Throwable t) {
                UMengLoginManager.getInstance().clearOauth();
                Log.e("DD", "qq login success,return= call" + call.toString());
                if (null != callBack) {
                    callBack.onLoginFailBack(THIRD_TYPE.WEIXIN, context.getResources().getString(R.string.umeng_auth_fail));
                }
                if (progressBar != null) {
                    progressBar.dismiss();
                }
                reset();
            }
        });
    }

    /**
     * Drops the references so the singleton does not keep the Context or dialog after an attempt.
     * initWeiXinLogin must be called again before the next getUserInfo, or no callback is told the
     * result.
     */
    public void reset() {
        context = null;
        progressBar = null;
        callBack = null;
    }
}
