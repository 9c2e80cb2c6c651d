package com.youku.libumeng.share;

import com.youku.libumeng.THIRD_TYPE;

/**
 * Share answers. Callers override either the typed methods or the plain ones: a typed answer
 * falls through to its plain one.
 */
public abstract class ShareCallback {

    /**
     * Called when the share request goes out, before any result.
     */
    public void onStart() {
    }

    public void onShare(THIRD_TYPE type) {
    }

    public void onSuccess(THIRD_TYPE type) {
        onSuccess();
    }

    public void onError(THIRD_TYPE type) {
        onError();
    }

    public void onSuccess() {
    }

    public void onError() {
    }

    public abstract void onCancel();
}
