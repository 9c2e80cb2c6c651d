/*
 * Contract for url handlers: isSupport claims a url, then invoke acts on it.
 */
package com.android.base.webview.protocol;

import android.webkit.WebView;

public interface IProtocolHandler {

    boolean isSupport(String url);

    void invoke(WebView view, String url);

}
