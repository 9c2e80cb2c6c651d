/*
 * A FrameLayout that inflates a BridgeWebView and a progress bar, adds its own error container,
 * and forwards the WebViewProxy calls (loading, script, cookies, user agent) to that web view.
 * initWebView hands this wrapper to the bridge clients and the download listener. The wrapper
 * switches what is shown through toggleLoading, setLoadingPercent, onReceivedError and ensureView.
 * Custom URL handlers added with addProtocols are tried in insertion order by invokeProtocol, and
 * JsBridge objects are registered with the web view under a name.
 */
package com.youku.webview.interaction.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import com.android.base.webview.protocol.IProtocolHandler;
import com.youku.app.wanju.R;
import com.youku.webview.interaction.BridgeWebChromeClient;
import com.youku.webview.interaction.BridgeWebView;
import com.youku.webview.interaction.BridgeWebViewClient;
import com.youku.webview.interaction.interfaces.InterfaceName;
import com.youku.webview.interaction.interfaces.JsBridge;
import com.youku.webview.interaction.interfaces.WebViewProxy;
import com.youku.webview.interaction.utils.WebViewUtils;

public class WebViewWrapper extends FrameLayout implements WebViewProxy {
    private static final String TAG = "WebViewWrapper";

    private BridgeWebView mWebView;
    private ProgressBar mProgressBar;
    private FrameLayout mErrorContainer;
    /**
     * Kept in insertion order and duplicates are allowed; because invokeProtocol stops at the
     * first match, a later handler for the same URL never runs.
     */
    private final List<IProtocolHandler> mProtocols = new ArrayList<IProtocolHandler>();

    public WebViewWrapper(Context context) {
        super(context);
        init();
    }

    public WebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // attachToRoot is true, so the inflated children belong to this wrapper before the
        // findViewById calls below look them up.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_webview, this, true);
        mWebView = (BridgeWebView) findViewById(com.youku.libumeng.R.id.webView);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);

        mErrorContainer = new FrameLayout(getContext());
        // Added after inflation, so it is the last child and draws above the web view and progress
        // bar.
        addView(mErrorContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Both start hidden, leaving only the web view visible until loading or an error changes
        // that.
        mErrorContainer.setVisibility(GONE);
        mProgressBar.setVisibility(GONE);

        initWebView();
    }

    private void initWebView() {
        setWebViewClient(new BridgeWebViewClient(this));
        setWebChromeClient(new BridgeWebChromeClient(this));
        mWebView.setDownloadListener(new DownloadListener(this));
        mWebView.requestFocus();
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // On API levels below 17 the web view draws through a software layer instead of a hardware
        // one.
        if (Build.VERSION.SDK_INT < 17) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings settings = mWebView.getSettings();
        WebViewUtils.initSettings(getContext(), settings);

    }

    /**
     * Compares by reference: each of the three children becomes VISIBLE only if it is the given
     * view, and all others become GONE. Passing null or any other view hides all three. For
     * example, ensureView(mErrorContainer) hides the web view and the progress bar.
     */
    public void ensureView(View view) {
        ensureView(mWebView, view);
        ensureView(mErrorContainer, view);
        ensureView(mProgressBar, view);
    }

    private void ensureView(View container, View view) {
        container.setVisibility(container == view ? VISIBLE : GONE);
    }

    public BridgeWebView getWebView() {
        return mWebView;
    }

    /**
     * Replaces any earlier error view but does not show it; the container stays hidden until
     * ensureView or onReceivedError selects it.
     */
    public void setErrorView(View view) {
        mErrorContainer.removeAllViews();
        mErrorContainer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        mWebView.setWebViewClient(webViewClient);
    }

    public void setWebChromeClient(BridgeWebChromeClient client) {
        mWebView.setWebChromeClient(client);
    }

    public void addProtocols(IProtocolHandler handler) {
        mProtocols.add(handler);
    }

    /**
     * The first added handler that supports the url takes it; false when none does.
     */
    public boolean invokeProtocol(WebView view, String url) {
        for (IProtocolHandler handler : mProtocols) {
            if (handler.isSupport(url)) {
                handler.invoke(view, url);
                return true;
            }
        }
        return false;
    }

    public void registerInterface(JsBridge viewBridge) {
        // The @InterfaceName value is used when present; otherwise the class's getName(), which
        // for a nested class contains '$'.
        InterfaceName annotation = viewBridge.getClass().getAnnotation(InterfaceName.class);
        String name;
        if (annotation != null) {
            name = annotation.value();
        } else {
            name = viewBridge.getClass().getName();
        }
        registerInterface(name, viewBridge);
    }

    public void registerInterface(String name, JsBridge viewBridge) {
        mWebView.registerInterface(name, viewBridge);
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void reload() {
        mWebView.reload();
    }

    @Override
    public String execJS(String script) {
        // The script goes through loadUrl, so it must be a form the web view accepts as a URL,
        // such as one with a "javascript:" prefix. No result is captured, so this always returns
        // null.
        mWebView.loadUrl(script);
        return null;
    }

    @Override
    public void setCookie(String url, String cookie) {
        WebViewUtils.setCookie(getContext(), url, cookie);
    }

    @Override
    public String getCookie(String url) {
        // Reads from the process-wide CookieManager directly, while setCookie writes through
        // WebViewUtils.
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public void setUserAgent(String ua) {
        mWebView.getSettings().setUserAgentString(ua);
    }

    @Override
    public String getUserAgent() {
        return mWebView.getSettings().getUserAgentString();
    }

    @Override
    public void toggleLoading(boolean start) {
        // Only the progress bar changes; the web view and error container keep their current
        // visibility, unlike with ensureView.
        mProgressBar.setVisibility(start ? VISIBLE : GONE);
    }

    @Override
    public void setLoadingPercent(int newProgress) {
        mProgressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedError(WebResourceRequest request, WebResourceError error) {
        // Any reported error switches the whole wrapper to the error container. reload does not
        // restore the web view, so a caller must call ensureView(getWebView()) to show it again.
        ensureView(mErrorContainer);
    }

    @Override
    public String getUrl() {
        return mWebView.getUrl();
    }

    /**
     * A plain holder that stays null until setSchemeExtra is called; nothing in this class reads
     * it.
     */
    private String schemeExtra;

    public String getSchemeExtra() {
        return schemeExtra;
    }

    public void setSchemeExtra(String extra) {
        schemeExtra = extra;
    }

    /**
     * Receives download events from the web view and passes every argument, along with the
     * wrapper's context, to WebViewUtils.shouldDownload.
     */
    public static class DownloadListener implements android.webkit.DownloadListener {
        private WebViewWrapper mWrapper;

        public DownloadListener(WebViewWrapper wrapper) {
            mWrapper = wrapper;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Context context = mWrapper.getContext();
            WebViewUtils.shouldDownload(context, url, userAgent, contentDisposition, mimetype,
                    contentLength);
        }
    }

}
