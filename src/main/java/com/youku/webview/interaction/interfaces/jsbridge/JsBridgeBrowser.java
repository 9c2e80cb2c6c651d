/*
 * Bridge named DSBrowserBridge that forwards page requests for browser actions to a
 * WebViewBrowser: showing or hiding the more button, refreshing, opening externally and copying
 * the link.
 */
package com.youku.webview.interaction.interfaces.jsbridge;

import com.youku.webview.interaction.interfaces.InterfaceName;
import com.youku.webview.interaction.interfaces.JsBridge;
import com.youku.webview.interaction.interfaces.WebViewBrowser;

@InterfaceName(value = "DSBrowserBridge" )
public class JsBridgeBrowser implements JsBridge {

    /**
     * Required, since each bridge method calls it without a null check.
     */
    private WebViewBrowser webViewBrowser;
    private JsBridgeSNS jsBridgeSNS;

    public JsBridgeBrowser(WebViewBrowser browser) {
        this(browser, null);
    }

    public JsBridgeBrowser(WebViewBrowser browser, JsBridgeSNS jsBridgeSNS) {
        this.jsBridgeSNS = jsBridgeSNS;
        this.webViewBrowser = browser;
    }

    @Override
    public void onInit() {

    }

    @Override
    public void onDestory() {

    }

    // show More Button
    boolean showMore() {
        // Returns true so a call through JsBridgeProxy answers the page with "true".
        webViewBrowser.showMore();
        return true;
    }

    // hide More Button
    boolean hideMore() {
        webViewBrowser.hideMore();
        return true;
    }

    // show Fresh Button
    void refresh() {
        // Always passes true; this bridge offers no call that hides the refresh button.
        webViewBrowser.toggleRefresh(true);
    }

    // open the page in browser
    void browser() {
        webViewBrowser.browser();
    }

    // copy the link
    String copyLink() {
        // The returned link becomes the page's reply when called through JsBridgeProxy.
        return webViewBrowser.copyLink();
    }

}
