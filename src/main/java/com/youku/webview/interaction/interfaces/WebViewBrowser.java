/*
 * Host browser operations that JsBridgeBrowser forwards page requests to.
 */
package com.youku.webview.interaction.interfaces;

public interface WebViewBrowser {

    void showMore();

    void hideMore();

    void toggleRefresh(boolean state);

    void browser();

    String copyLink();

}
