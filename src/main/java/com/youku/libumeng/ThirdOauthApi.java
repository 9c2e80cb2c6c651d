package com.youku.libumeng;

import android.app.Activity;

import com.umeng.socialize.UMShareAPI;

import java.util.Map;

public class ThirdOauthApi {

    public interface OnOauthCallback {
        void onSuccess(THIRD_TYPE type, Map<String, String> data);

        void onError(THIRD_TYPE type);

        void onCancel(THIRD_TYPE type);
    }

    private Activity activity;

    ThirdOauthApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * Signs in through the platform's SDK. A type without a platform fails at once. WeChat answers
     * with an authorization code, which goes to WeiXinLoginManager as WeChat's answer to the app
     * does: it logs in and tells the callback given to initWeiXinLogin.
     */
    public void oauth(final THIRD_TYPE type, final OnOauthCallback callback) {
        if (type.platform == null) {
            callback.onError(type);
            return;
        }
        UMShareAPI.get(activity).signIn(activity, type.platform, new UMShareAPI.Listener() {
            @Override
            public void onSuccess(UMShareAPI.Platform platform, Map<String, String> data) {
                if (type == THIRD_TYPE.WEIXIN && data.containsKey("code")) {
                    WeiXinLoginManager.getInstance().getUserInfo(data.get("code"));
                } else {
                    callback.onSuccess(type, data);
                }
            }

            @Override
            public void onFailure(UMShareAPI.Platform platform, String reason) {
                callback.onError(type);
            }

            @Override
            public void onCancel(UMShareAPI.Platform platform) {
                callback.onCancel(type);
            }
        });
    }
}
