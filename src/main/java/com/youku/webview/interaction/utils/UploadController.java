/*
 * Runs a file chooser for a page's upload and passes the result back to the page's callback. At
 * most one request is pending, and starting another, a result for mRequestCode or reset each give
 * the pending params their answer once and then clear it.
 */
package com.youku.webview.interaction.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.ValueCallback;

public class UploadController {

    private Activity mActivity;
    private int mRequestCode;
    private String mTitle;
    private UploadHandler.Params<?> mPending;

    public UploadController(Activity activity, int requestCode, String title) {
        mActivity = activity;
        mRequestCode = requestCode;
        mTitle = title;
    }

    // The page's callback is always answered, with null when nothing was picked.
    public <T> void openFileChooser(ValueCallback<T> callback, UploadHandler.Params<T> params) {
        // Any earlier request is answered as cancelled first, so its callback is not left waiting.
        reset();
        params.callback = callback;
        mPending = params;
        try {
            mActivity.startActivityForResult(Intent.createChooser(params.intent, mTitle), mRequestCode);
        } catch (ActivityNotFoundException e) {
            // If no app can show the chooser, the request is answered at once as cancelled.
            reset();
        }
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == mRequestCode && mPending != null) {
            // The pending request is cleared before deliver, so a call back into this controller
            // during delivery finds nothing pending.
            UploadHandler.Params<?> pending = mPending;
            mPending = null;
            pending.deliver(resultCode, data);
        }
    }

    // Answers a chooser still open with nothing.
    public void reset() {
        if (mPending != null) {
            UploadHandler.Params<?> pending = mPending;
            mPending = null;
            pending.deliver(Activity.RESULT_CANCELED, null);
        }
    }
}
