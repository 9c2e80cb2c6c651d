/*
 * A JSBProtocolHandler for a WebViewWrapper that changes only the scheme it reports, "iwanjujsb";
 * all handling comes from the base class.
 */
package com.youku.app.wanju.webview;

import com.android.base.webview.protocol.JSBProtocolHandler;
import com.youku.webview.interaction.views.WebViewWrapper;

public class WanjuJSBProtocolHandler extends JSBProtocolHandler {

    public WanjuJSBProtocolHandler(WebViewWrapper webViewWrapper) {
        super(webViewWrapper);
    }

    @Override
    protected String getScheme() {
        return "iwanjujsb";
    }
}
