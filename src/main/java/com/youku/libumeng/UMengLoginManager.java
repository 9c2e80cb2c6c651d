package com.youku.libumeng;

import android.app.Activity;

public class UMengLoginManager {
    private static UMengLoginManager mInstance = null;
    private static final Object mInstanceSync = new Object();
    private ThirdOauthApi oauthApi;

    public static UMengLoginManager getInstance() {
        synchronized (mInstanceSync) {
            if (mInstance == null) {
                mInstance = new UMengLoginManager();
            }
        }
        return mInstance;
    }

    /**
     * Starts a new OAuth attempt bound to the activity; it is held until clearOauth.
     */
    public ThirdOauthApi getOauthApi(Activity activity) {
        oauthApi = new ThirdOauthApi(activity);
        return oauthApi;
    }

    /**
     * Drops the current attempt, and with it the activity it holds.
     */
    public void clearOauth() {
        oauthApi = null;
    }
}
