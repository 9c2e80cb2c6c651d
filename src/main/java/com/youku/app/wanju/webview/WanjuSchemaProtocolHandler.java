/*
 * A SchemaProtocolHandler that reports the app's scheme and host from IH5JumpPage. WebViewUtils
 * creates one for each jump and registers a WebAction on it before invoking it.
 */
package com.youku.app.wanju.webview;

import com.android.base.webview.protocol.SchemaProtocolHandler;
import com.youku.app.wanju.webview.api.IH5JumpPage;

public class WanjuSchemaProtocolHandler extends SchemaProtocolHandler {

    @Override
    protected String getScheme() {
        return IH5JumpPage.WANJU_SCHEME;
    }

    @Override
    protected String getHost() {
        return IH5JumpPage.WANJU_HOST;
    }
}
