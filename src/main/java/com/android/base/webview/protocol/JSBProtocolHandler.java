package com.android.base.webview.protocol;

import android.webkit.WebView;

import com.youku.webview.interaction.interfaces.JsBridge;
import com.youku.webview.interaction.views.WebViewWrapper;

public abstract class JSBProtocolHandler implements IProtocolHandler {

    protected WebViewWrapper mWebViewWrapper;

    public JSBProtocolHandler(WebViewWrapper webViewWrapper) {
        mWebViewWrapper = webViewWrapper;
    }

    protected abstract String getScheme();

    public void registerInterface(JsBridge jsBridge) {
        mWebViewWrapper.registerInterface(jsBridge);
    }

    @Override
    public boolean isSupport(String url) {
        // The url is lower-cased before the match, so getScheme must return lower case to match
        // anything; null is rejected.
        return url != null && url.toLowerCase().startsWith(getScheme() + "://");
    }

    @Override
    public void invoke(WebView view, String url) {
        if (url.toLowerCase().startsWith(getScheme() + "://return/")) {
            mWebViewWrapper.getWebView().handlerReturnData(url);
        } else {
            mWebViewWrapper.getWebView().handlerAction(url);
        }
    }
}
