/*
 * Bridge named DSShareBridge that opens the app's share dialog for a page and reports the outcome
 * to JavaScript. share passes the page fields to ShareDialog and maps the three ShareCallback
 * outcomes to a toast plus the reply "true", "false" or "cancel".
 */
package com.youku.webview.interaction.interfaces.jsbridge;

import android.app.Activity;

import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.Logger;
import com.youku.libumeng.share.ShareCallback;
import com.youku.webview.interaction.interfaces.CallBackFunction;
import com.youku.webview.interaction.interfaces.InterfaceName;
import com.youku.webview.interaction.interfaces.JsBridge;

@InterfaceName(value = "DSShareBridge" )
public class JsBridgeSNS implements JsBridge {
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

    // share the url to sns
    public void share(final String title, final String link, final String cover, final String desc, final CallBackFunction callBackFunction) {
        Logger.w("JsBridgeSNS.share");

        // The argument order differs from share's own: desc comes before cover, and link is last.
        ShareDialog.show(mActivity, title, desc, cover, link, new ShareCallback() {
            @Override
            public void onSuccess() {
                ToastUtil.showToast("分享成功");

                // Without a callback the reply is skipped, but the toast still shows.
                if (callBackFunction != null) {
                    callBackFunction.onCallBack("true");
                }
            }

            @Override
            public void onError() {
                ToastUtil.showError("分享失败");

                if (callBackFunction != null) {
                    callBackFunction.onCallBack("false");
                }
            }

            @Override
            public void onCancel() {
                ToastUtil.showError("取消分享");

                if (callBackFunction != null) {
                    callBackFunction.onCallBack("cancel");
                }
            }
        });
    }


}
