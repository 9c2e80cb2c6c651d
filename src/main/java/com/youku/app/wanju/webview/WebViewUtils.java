/*
 * Routes a URL to whatever handles it. http(s) addresses open in InteractionWebViewActivity,
 * app-scheme links go to a WanjuSchemaProtocolHandler carrying a WebAction, and during WebView
 * navigation any other scheme is passed to the webview library's viewUrl. Both parserUrl and
 * shouldStartActivity send app links into invokeSchemeJump. That method runs the handler in place
 * when it has an Activity, and otherwise hands the URL to WebSpringboardActivity in a new task.
 */
package com.youku.app.wanju.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.base.webview.protocol.SchemaProtocolHandler;
import com.youku.app.wanju.activity.InteractionWebViewActivity;
import com.youku.app.wanju.activity.WebSpringboardActivity;
import com.youku.app.wanju.webview.api.IH5JumpPage;
import com.youku.app.wanju.webview.api.WebAction;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

public class WebViewUtils {

    private static final String TAG = "WebViewUtils";

    // Web pages open in the app's web screen, app links ("iwanju://page.wj/...") in their screen.
    public static void parserUrl(Context context, String url) {
        // Returns without doing anything when StringUtil.isNull rejects the URL.
        if (StringUtil.isNull(url)) {
            return;
        }
        if (StringUtil.startWithHTTPProtocol(url)) {
            InteractionWebViewActivity.launch(context, url);
        } else {
            // Any URL that does not start with an HTTP protocol is treated as an app link; with an
            // Activity context, one the handler does not support is only logged.
            invokeSchemeJump(context, url);
        }
    }

    // Without an activity to start from, the link goes through the springboard.
    public static void invokeSchemeJump(Context context, String url) {
        if (context instanceof Activity) {
            // A new handler is built on each call, and its WebAction is bound to this particular
            // activity.
            SchemaProtocolHandler handler = new WanjuSchemaProtocolHandler();
            handler.registerAction(new WebAction((Activity) context));
            if (handler.isSupport(url)) {
                handler.invoke(null, url);
            } else {
                Logger.w(TAG, "unsupported url: " + url);
            }
        } else {
            // The URL travels as the intent's data. FLAG_ACTIVITY_NEW_TASK is required because a
            // context that is not an Activity cannot start an activity in an existing task.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), context, WebSpringboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // For a WebView's links: true when the url was taken over here and the WebView must not load it.
    public static boolean shouldStartActivity(Context context, String url) {
        String scheme = Uri.parse(url).getScheme();
        // Schemes are compared ignoring case. A URL with no scheme, such as a relative
        // "page.html", also stays with the WebView.
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)) {
            return false;
        }
        if (IH5JumpPage.WANJU_SCHEME.equalsIgnoreCase(scheme)) {
            invokeSchemeJump(context, url);
            return true;
        }
        // Any other scheme, e.g. "tel:", goes to the webview library's helper of the same class
        // name, hence the full name; the WebView is still told not to load it.
        com.youku.webview.interaction.utils.WebViewUtils.viewUrl(context, url);
        return true;
    }
}
