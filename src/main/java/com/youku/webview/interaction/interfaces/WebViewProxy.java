/*
 * Host-side control over a web view: cookies, user agent, loading, progress, errors and JavaScript
 * execution. BridgeWebChromeClient drives its progress and loading-indicator methods.
 */
package com.youku.webview.interaction.interfaces;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

public interface WebViewProxy {

    void setCookie(String aHost, String aCookie);
    String getCookie(String aHost);
    void setUserAgent(String aUA);
    String getUserAgent();
    void loadUrl(String aUrl);
    void setLoadingPercent(int aPercent);
    void reload();
    void toggleLoading(boolean aPop);
    String getUrl();
    void onReceivedError(WebResourceRequest request, WebResourceError error);

    String execJS(String aJS);

}
