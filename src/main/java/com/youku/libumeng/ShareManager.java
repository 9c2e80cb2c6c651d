/*
 * Entry point for sharing to third-party apps; getInstance yields the UMeng-backed implementation.
 */
package com.youku.libumeng;

import android.app.Activity;

import com.youku.libumeng.share.ShareCallback;
import com.youku.libumeng.share.UmengShareImpl;

public abstract class ShareManager {
    private static ShareManager mInstance = null;
    private static final Object mInstanceSync = new Object();

    /**
     * Creates the instance once under the lock; it is never reset, so every caller shares it.
     */
    public static ShareManager getInstance() {
        synchronized (mInstanceSync) {
            if (mInstance == null) {
                mInstance = new UmengShareImpl();
            }
        }
        return mInstance;
    }

    /**
     * Whether the app that shares to this type is installed.
     */
    public abstract boolean checkTypeExist(Activity activity, THIRD_TYPE type);

    /**
     * title, info, imgUrl and h5Url make up the shared content.
     */
    public abstract void shareType(Activity activity, String title, String info, String imgUrl, String h5Url,
                                   THIRD_TYPE type, ShareCallback callback);
}
