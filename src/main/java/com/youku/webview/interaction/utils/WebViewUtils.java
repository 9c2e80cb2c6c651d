/*
 * Static helpers that set up, run and tear down the app's WebViews, and hand links and downloads
 * from a page to other apps. A caller configures the settings, strips the platform's script
 * interfaces, mirrors the host's lifecycle through resumeWebView and pauseWebView, then calls
 * destroyWebView once at the end. Cookies come from LoginManager and are written through WebUtil.
 * The user agent adds the app's version to the platform default.
 */
package com.youku.webview.interaction.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.base.web.WebUtil;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.base.util.Logger;
import com.youku.webview.interaction.views.WebViewWrapper;

public class WebViewUtils {

    private static final String TAG = "WebViewUtils";

    /**
     * Wide viewport with overview mode lays a page out at its declared width and fits it to the
     * screen when it first loads.
     */
    public static void initSettings(Context context, WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    // Removes the script interfaces old platform versions add to every WebView.
    public static void resetWebView(WebView webView) {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    public static void resumeWebView(WebView webView) {
        webView.onResume();
    }

    public static void pauseWebView(WebView webView) {
        webView.onPause();
    }

    /**
     * The wrapper leaves its parent before its WebView is stopped, emptied and destroyed, so the
     * view tree never holds a destroyed WebView. Neither may be used afterwards.
     */
    public static void destroyWebView(WebViewWrapper webViewWrapper) {
        if (webViewWrapper.getParent() instanceof ViewGroup) {
            ((ViewGroup) webViewWrapper.getParent()).removeView(webViewWrapper);
        }
        WebView webView = webViewWrapper.getWebView();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }

    public static void setCookie(Context context, String url, String cookie) {
        WebUtil.setCookie(context, url, cookie);
    }

    // The logged-in user's cookie, or null.
    public static String getAppCookie(Context context) {
        return LoginManager.getInstance().getCookie();
    }

    // The WebView's own user agent followed by suffix and the app's version, e.g. "... iwanju/1.0".
    public static String getInteractionUserAgent(Context context, String suffix) {
        // This stays null when the package lookup fails, and the version is then left off instead
        // of appearing as "null".
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // No separator is added, so suffix must carry its own leading space and trailing slash.
        return WebSettings.getDefaultUserAgent(context) + suffix + (versionName == null ? "" : versionName);
    }

    // Downloads are left to the app that views the url (usually the browser).
    public static void shouldDownload(Context context, String url, String userAgent, String contentDisposition,
                                      String mimetype, long contentLength) {
        viewUrl(context, url);
    }

    // Hands the url to the app that views it; when none is found, nothing happens.
    public static void viewUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "no app for " + url);
        }
    }
}
