/*
 * Shares through UMShareAPI and maps its answers onto ShareCallback.
 */
package com.youku.libumeng.share;

import android.app.Activity;

import com.umeng.socialize.UMShareAPI;
import com.youku.libumeng.ShareManager;
import com.youku.libumeng.THIRD_TYPE;

import java.util.Map;

public class UmengShareImpl extends ShareManager {

    @Override
    public boolean checkTypeExist(Activity activity, THIRD_TYPE type) {
        // A type with no platform, such as YOUKU, counts as not installed without asking
        // UMShareAPI.
        return type.platform != null && UMShareAPI.get(activity).isInstall(type.platform);
    }

    /**
     * Reports onStart, then the platform's answer once the activity hands its result to
     * UMShareAPI. A type that cannot be shared to answers onError at once.
     */
    @Override
    public void shareType(Activity activity, String title, String info, String imgUrl, String h5Url,
                          final THIRD_TYPE type, final ShareCallback callback) {
        callback.onStart();
        // Checked after onStart, so the callback sees onStart before the error.
        if (type.platform == null) {
            callback.onError(type);
            return;
        }
        // Success and failure are tagged with the type, and by default fall through to
        // ShareCallback's plain methods; a cancel carries no type.
        UMShareAPI.get(activity).share(activity, type.platform, title, info, imgUrl, h5Url, new UMShareAPI.Listener() {
            @Override
            public void onSuccess(UMShareAPI.Platform platform, Map<String, String> data) {
                callback.onSuccess(type);
            }

            @Override
            public void onFailure(UMShareAPI.Platform platform, String reason) {
                callback.onError(type);
            }

            @Override
            public void onCancel(UMShareAPI.Platform platform) {
                callback.onCancel();
            }
        });
    }
}
