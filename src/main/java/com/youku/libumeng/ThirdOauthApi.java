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
     * Signs in through the platform's app; the answer arrives once the activity hands its result
     * to UMShareAPI. A type without a platform fails at once.
     */
    public void oauth(final THIRD_TYPE type, final OnOauthCallback callback) {
        if (type.platform == null) {
            callback.onError(type);
            return;
        }
        UMShareAPI.get(activity).signIn(activity, type.platform, new UMShareAPI.Listener() {
            @Override
            public void onSuccess(UMShareAPI.Platform platform, Map<String, String> data) {
                callback.onSuccess(type, data);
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
