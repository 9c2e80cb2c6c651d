/*
 * Forwards web view loading progress to a WebViewProxy and, in debug builds, copies page console
 * output to logcat. onProgressChanged reports every percentage to the proxy and hides the loading
 * indicator at 100. onConsoleMessage maps each console level to a Log priority.
 */
package com.youku.webview.interaction;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.youku.base.util.Profile;
import com.youku.webview.interaction.interfaces.WebViewProxy;

public class BridgeWebChromeClient extends WebChromeClient {

    private final static String TAG_CONSOLE = "WebViewWrapperConsole";
    private WebViewProxy mWrapper;

    public BridgeWebChromeClient(WebViewProxy wrapper) {
        mWrapper = wrapper;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        mWrapper.setLoadingPercent(newProgress);
        // Completion is detected by the exact value 100; until then the indicator stays up unless
        // toggleLoading(false) is called elsewhere.
        if (newProgress == 100) {
            mWrapper.toggleLoading(false);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks the message as handled; on the debug path it stays true even for a
        // level the switch does not list.
        boolean bFlag = true;

        if (Profile.DEBUG && consoleMessage != null && consoleMessage.message() != null) {
            String aMsg = "[line:" + consoleMessage.lineNumber() + "] >" + consoleMessage.message() + " [source:" + consoleMessage.sourceId() + "]";

            switch (consoleMessage.messageLevel()) {
                case LOG: {
                    Log.v(TAG_CONSOLE, aMsg);
                }
                break;

                case DEBUG: {
                    Log.d(TAG_CONSOLE, aMsg);
                }
                break;

                case ERROR: {
                    Log.e(TAG_CONSOLE, aMsg);
                }
                break;

                case WARNING: {
                    Log.w(TAG_CONSOLE, aMsg);
                }
                break;

                case TIP: {
                    Log.i(TAG_CONSOLE, aMsg);
                }
                break;

                default:
                    break;
            }
        } else {
            // Outside debug builds, or with a null message, the default handling decides the
            // result.
            bFlag = super.onConsoleMessage(consoleMessage);
        }

        return bFlag;
    }
}
