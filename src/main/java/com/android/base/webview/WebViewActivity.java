/*
 * Full-screen browser page that reads a URL, title and options from its launch intent and shows
 * the page inside a pull-to-refresh container. onCreate must run handleIntent before initComponent
 * and loadWebView, because the views, clients and first load all use the fields it sets. The
 * installed bridge clients keep the title bar in sync with the page, send file-chooser requests to
 * an UploadController and stop the refresh spinner when a page finishes or an SSL error occurs.
 * Lifecycle callbacks are forwarded to WebViewUtils, and the back key walks the web history before
 * leaving the page.
 */
package com.android.base.webview;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.base.BaseActivity;
import com.android.base.R;
import com.youku.webview.interaction.BridgeWebChromeClient;
import com.youku.webview.interaction.BridgeWebViewClient;
import com.youku.webview.interaction.interfaces.WebViewBrowser;
import com.youku.webview.interaction.utils.UploadController;
import com.youku.webview.interaction.utils.UploadHandler;
import com.youku.webview.interaction.utils.WebViewUtils;
import com.youku.webview.interaction.views.WebViewWrapper;
import com.android.base.webview.protocol.IProtocolHandler;
import com.android.base.widget.AlwaysMarqueeTextView;
import com.android.base.widget.CompatSwipeRefreshLayout;
import com.youku.base.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity implements WebViewBrowser {

    public static final String KEY_EXTRA_URL = "KEY_EXTRA_URL";
    public static final String KEY_EXTRA_MODULE = "KEY_EXTRA_MODULE";
    public static final String KEY_EXTRA_TITLE = "KEY_EXTRA_TITLE";
    public static final String KEY_EXTRA_SET_TITLE_FROM_SITE = "KEY_EXTRA_SET_TITLE_FROM_SITE";
    public static final String KEY_EXTRA_SHARE_CONTENT = "KEY_EXTRA_SHARE_CONTENT";

    private static final String TAG = "WebViewActivity";

    /**
     * Page to load, taken from KEY_EXTRA_URL; may be null, in which case nothing is loaded.
     */
    protected String url;

    /**
     * Title from the intent; handleIntent turns null into "", and it is the fallback for every
     * title update.
     */
    protected String title;

    protected String fromModule;

    /**
     * Defaults to true when the intent does not carry the flag.
     */
    protected boolean isSetTitleFromSite;

    protected AlwaysMarqueeTextView webview_title_txt;
    protected WebViewWrapper mWebViewWrapper;
    protected CompatSwipeRefreshLayout mWebViewContainer;

    /**
     * Passed to UploadController as the request code for file-chooser results.
     */
    public static final int UPLOAD_FILE_REQUEST_CODE = 8213;
    public static final String UPLOAD_FILE_CHOOSE_TITLE = "上传文件";
    protected BridgeWebChromeClient mWebChromeClient;
    protected BridgeWebViewClient mWebViewClient;
    protected UploadController mUploadController;
    protected IProtocolHandler iProtocolHandler;
    protected Map<String, String> header = new HashMap<String, String>();

    protected int getContentLayout() {
        return R.layout.activity_webview_page;
    };

    /**
     * Both back paths end here: "1" from onBackPressed and "2" from the hardware back key when
     * there is no web history left; it has no body in this class.
     */
    void goBackWithStatics(String paramacbackType) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        setContentView(getContentLayout());
        initComponent();
        loadWebView();
    }

    protected void initComponent() {
        webview_title_txt = (AlwaysMarqueeTextView) findViewById(R.id.webview_title_txt);
        mWebViewWrapper = new WebViewWrapper(this);
        mWebViewContainer = (CompatSwipeRefreshLayout) findViewById(R.id.webview_container);
        // The wrapper is created in code and added to the layout's refresh container at full size.
        mWebViewContainer.addView(mWebViewWrapper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebViewUtils.resetWebView(mWebViewWrapper.getWebView());
        mWebViewContainer.setScrollCompat(new CompatSwipeRefreshLayout.ScrollCompat() {
            @Override
            public boolean canChildScrollUp() {
                // Always reports that the child can scroll up.
                return true;
            }
        });
        mWebViewContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebViewWrapper.getWebView().reload();
                // The spinner is cleared right after reload is requested, not when the page
                // finishes.
                mWebViewContainer.setRefreshing(false);
            }
        });
        // When the controller already exists it is reset and reused instead of being replaced.
        if (mUploadController == null) {
            mUploadController = new UploadController(this, UPLOAD_FILE_REQUEST_CODE, UPLOAD_FILE_CHOOSE_TITLE);
        } else
            mUploadController.reset();
        mWebViewClient = new BridgeWebViewClient(mWebViewWrapper) {
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.w("onPageFinished: " + view + " url: " + url);
                super.onPageFinished(view, url);
                setTitle(view.getTitle());
                toggleRefresh(false);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling means the page with the certificate error is not loaded; the spinner
                // is cleared so it does not stay on.
                handler.cancel();
                toggleRefresh(false);
            };
        };
        mWebChromeClient = new BridgeWebChromeClient(mWebViewWrapper) {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }

            // This two-argument variant has no @Override and routes the request to the same
            // controller as the three-argument one.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadController.openFileChooser(uploadMsg, UploadHandler.generateParams(acceptType));
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadController.openFileChooser(uploadMsg, UploadHandler.generateParams(acceptType, capture));

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView this activity handles the request and will
                // answer filePathCallback.
                mUploadController.openFileChooser(filePathCallback, UploadHandler.generateParams(fileChooserParams));
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // A page asking to close its window finishes the whole activity.
                finish();
            }
        };
        mWebViewWrapper.setWebViewClient(mWebViewClient);
        mWebViewWrapper.setWebChromeClient(mWebChromeClient);
    }

    protected void loadWebView() {
        if (!TextUtils.isEmpty(url)) {
            Logger.e(TAG, "load url: " + url);
            mWebViewWrapper.loadUrl(url);
        } else {
            Logger.e(TAG, "url is empty!!!");
        }
        // Called even when there is no URL, so the intent title is shown before any page title
        // arrives.
        setTitle(title);
    }

    /**
     * The given title is shown only when isSetTitleFromSite is set and it is valid; otherwise the intent title is shown.
     */
    protected void setTitle(String mTitle) {
        // Example: with the flag set, a page title "Home" replaces the intent title, while a null
        // title or one contained in the URL shows the intent title instead.
        if (isSetTitleFromSite && isValidTitle(mTitle)) {
            webview_title_txt.setText(mTitle);
        } else {
            webview_title_txt.setText(title);
        }
    }

    protected boolean isValidTitle(String title) {
        String url = null;
        WebBackForwardList list = null;
        try {
            list = mWebViewWrapper.getWebView().copyBackForwardList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list != null && list.getCurrentItem() != null && list.getSize() > 0) {
            url = list.getCurrentItem().getUrl();
        }
        return (url != null) && (!TextUtils.isEmpty(title)) && (!url.toLowerCase().contains(title.toLowerCase()));
    }

    protected void handleIntent(Intent intent) {
        url = intent.getStringExtra(KEY_EXTRA_URL);
        fromModule = intent.getStringExtra(KEY_EXTRA_MODULE);
        isSetTitleFromSite = intent.getBooleanExtra(KEY_EXTRA_SET_TITLE_FROM_SITE, true);
        title = intent.getStringExtra(KEY_EXTRA_TITLE);

        title = title == null ? "" : title;
    }

    /**
     * Only the back control is handled; other view ids are ignored.
     */
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.webview_setting_back) {
            onBackPressed();
        }
    }

    /**
     * Lets the bridge set the title under the same rules as setTitle.
     */
    public void setBrowserTitle(String title) {
        setTitle(title);
    }

    @Override
    public void showMore() {

    }

    public void setUserAgent(String userAgent) {
        mWebViewWrapper.setUserAgent(userAgent);
    }

    @Override
    public void hideMore() {
        findViewById(R.id.webview_setting_more).setVisibility(View.GONE);
    }

    @Override
    public String copyLink() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Resume and pause both act on the WebView before calling the superclass; destroy runs
        // after it.
        WebViewUtils.resumeWebView(mWebViewWrapper.getWebView());
        super.onResume();
    }

    @Override
    protected void onPause() {
        WebViewUtils.pauseWebView(mWebViewWrapper.getWebView());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebViewUtils.destroyWebView(mWebViewWrapper);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            boolean canGoBack = false;
            if (mWebViewWrapper != null) {
                // -1 asks whether one step back in the web history exists; with no wrapper the key
                // is never consumed here.
                canGoBack = mWebViewWrapper.getWebView().canGoBackOrForward(-1);
            }
            // A repeat count of zero means holding the key down steps back only once.
            if (canGoBack && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                mWebViewWrapper.getWebView().goBackOrForward(-1);
                return true;
            } else {
                // With no history left the statistics hook runs and the key then reaches the
                // superclass handler.
                goBackWithStatics("2");
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        goBackWithStatics("1");// 直接返回按钮
    }

    @Override
    public void browser() {
    }

    @Override
    public void toggleRefresh(boolean refresh) {
        if (refresh) {
            mWebViewContainer.setRefreshing(true);
            mWebViewWrapper.reload();
        } else {
            mWebViewContainer.setRefreshing(false);
        }
    }
}
