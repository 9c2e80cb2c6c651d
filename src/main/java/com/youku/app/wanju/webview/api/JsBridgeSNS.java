/*
 * Lets a web page open the share dialog through the JS bridge named DSShareBridge. share passes
 * the title, text, image and link to ShareDialog over the Activity given at construction. On each
 * final outcome it shows a toast, then answers the page's callback with "true", "false" or
 * "cancel"; onInit and onDestory do nothing.
 */
package com.youku.app.wanju.webview.api;

import android.app.Activity;

import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.Logger;
import com.youku.libumeng.THIRD_TYPE;
import com.youku.libumeng.share.ShareCallback;
import com.youku.webview.interaction.interfaces.CallBackFunction;
import com.youku.webview.interaction.interfaces.InterfaceName;
import com.youku.webview.interaction.interfaces.JsBridge;

@InterfaceName(value = "DSShareBridge")
public class JsBridgeSNS implements JsBridge {

    /**
     * Host Activity for the dialog, fixed at construction and used for every share.
     */
    private Activity mActivity;

    public JsBridgeSNS(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onInit() {

    }

    @Override
    public void onDestory() {

    }

    // share the page to sns, and answer "true", "false" or "cancel"
    void share(String title, String info, String img, String url, final CallBackFunction callBackFunction) {
        Logger.w("JsBridgeSNS.share");

        ShareDialog.show(mActivity, title, info, img, url, new ShareCallback() {
            // onShare is an empty hook; only success, error and cancel answer the page.
            @Override
            public void onShare(THIRD_TYPE type) {
            }

            @Override
            public void onSuccess(THIRD_TYPE type) {
                // The toast is shown before the callback runs, so the user sees the outcome
                // whatever the page does with the answer.
                ToastUtil.showToast("分享成功");
                callBack(callBackFunction, "true");
            }

            @Override
            public void onError(THIRD_TYPE type) {
                ToastUtil.showError("分享失败");
                callBack(callBackFunction, "false");
            }

            @Override
            public void onCancel() {
                ToastUtil.showError("取消分享");
                callBack(callBackFunction, "cancel");
            }
        });
    }

    /**
     * A null callback is skipped, so the outcome is only toasted.
     */
    private static void callBack(CallBackFunction callBackFunction, String result) {
        if (callBackFunction != null) {
            callBackFunction.onCallBack(result);
        }
    }
}
