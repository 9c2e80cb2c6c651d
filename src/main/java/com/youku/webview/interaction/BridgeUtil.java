/*
 * Reads a script from the app's assets and runs it in the WebView's current page.
 */
package com.youku.webview.interaction;

import android.webkit.WebView;

import com.youku.base.util.IOUtils;
import com.youku.base.util.Logger;

import java.io.IOException;
import java.io.InputStream;

public class BridgeUtil {

    private static final String TAG = "BridgeUtil";
    private static final String ASSET_PREFIX = "file:///android_asset/";

    // Runs the script of an asset url in the page (pages on other origins may not load file urls).
    public static void webViewLoadJs(WebView view, String url) {
        String path = url.startsWith(ASSET_PREFIX) ? url.substring(ASSET_PREFIX.length()) : url;
        InputStream in = null;
        try {
            in = view.getContext().getAssets().open(path);
            // evaluateJavascript must be called on the UI thread; the script's return value is
            // ignored.
            view.evaluateJavascript(IOUtils.toString(in), null);
        } catch (IOException e) {
            // A missing or unreadable asset is only logged, and no script runs.
            Logger.e(TAG, "can't load " + url, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
