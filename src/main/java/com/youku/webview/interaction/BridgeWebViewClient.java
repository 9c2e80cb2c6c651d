/*
 * Routes navigation, loading and error events from the WebView to a WebViewWrapper and its bridge
 * web view. Bridge URLs go to the bridge instead of being loaded; other URLs go to protocol
 * handlers, a reload or WebViewUtils. When a page finishes, the bridge script is injected and
 * queued startup messages are delivered once. Favicon requests without a query get an empty
 * response.
 */
package com.youku.webview.interaction;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youku.app.wanju.webview.WebViewUtils;
import com.youku.base.util.Logger;
import com.youku.webview.interaction.views.WebViewWrapper;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class BridgeWebViewClient extends WebViewClient {
    private static final String TAG = "BridgeWebViewClient";
    private WebViewWrapper mWrapper;

    public BridgeWebViewClient(WebViewWrapper wrapper) {
        mWrapper = wrapper;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // true tells the WebView the URL was handled here; only the last branch can return false
        // and let the WebView load it.
        boolean bFlag = true;

        // If decoding throws, the URL is used as received.
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // The return prefix is tested first because it also starts with the generic bridge prefix
        // and would otherwise reach handlerAction.
        if (url.startsWith("iwanjujsb://return/".toLowerCase())) { // 如果是返回数据
            mWrapper.getWebView().handlerReturnData(url);
        } else if (url.startsWith("iwanjujsb://".toLowerCase())) { // BRIDGE和JS交互
            mWrapper.getWebView().handlerAction(url);
        } else if (mWrapper.invokeProtocol(view, url)) {
            Logger.d(TAG, "shouldOverrideUrlLoading: taken by a protocol handler");
        } else {
            // Example: on KitKat or later, a link to the page already shown reloads it instead of
            // asking WebViewUtils.
            boolean bSameUrl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && url.equals(view.getUrl());
            if (bSameUrl) {
                Logger.d(TAG, "shouldOverrideUrlLoading: reload()");
                view.reload();
            } else {
                Logger.d(TAG, "shouldOverrideUrlLoading: executeWebViewLoadUrl()");
                bFlag = WebViewUtils.shouldStartActivity(view.getContext(), url);
            }
        }

        return bFlag;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mWrapper.toggleLoading(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mWrapper.toggleLoading(false);
        mWrapper.ensureView(mWrapper.getWebView());

        // The bridge script is injected before the queued startup messages are dispatched.
        loadInterface(view);
        loadStartupMessage();
    }

    private void loadInterface(WebView view) {
        // 启动Java和JS的交互
        if ("file:///android_asset/WanjuJavascriptBridge.js" != null) {
            BridgeUtil.webViewLoadJs(view, "file:///android_asset/WanjuJavascriptBridge.js");
        }
    }

    private void loadStartupMessage() {
        if (mWrapper.getWebView().getStartupMessage() != null) {
            for (Message m : mWrapper.getWebView().getStartupMessage()) {
                mWrapper.getWebView().dispatchMessage(m);
            }
            // Clearing the list means each startup message is dispatched once; later page finishes
            // find null and skip the loop.
            mWrapper.getWebView().setStartupMessage(null);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Uri uri = Uri.parse(url);

        if ("/favicon.ico".equalsIgnoreCase(uri.getPath()) && uri.getQuery() == null) {
            WebResourceResponse response = new WebResourceResponse("image/*", "utf-8",
                    new ByteArrayInputStream(new byte[0]));
            return response;
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        mWrapper.onReceivedError(request, error);
    }

}
