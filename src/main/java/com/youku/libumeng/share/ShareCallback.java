package com.youku.libumeng.share;

import com.youku.libumeng.THIRD_TYPE;

public abstract class ShareCallback {

    /**
     * Called when the share request goes out, before any result.
     */
    public void onStart() {
    }

    public abstract void onShare(THIRD_TYPE type);

    public abstract void onSuccess(THIRD_TYPE type);

    public abstract void onError(THIRD_TYPE type);

    public abstract void onCancel();
}
