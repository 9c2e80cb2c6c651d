/*
 * Shows a web page inside a pull-to-refresh container and lets the page call back into the app
 * through the JavaScript bridges registered on the wrapper. The URL, fallback title, title policy
 * and optional share content come from intent extras that launch writes and handleIntent reads.
 * onCreate must run handleIntent, then initComponent, then loadWebView, because loading needs both
 * the fields and the wrapper with its clients. Bridges reach this activity through its login and
 * browser interfaces. onActivityResult routes results back to the pending login listener, the
 * upload controller and the share dialog.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.base.BaseActivity;
import com.android.base.widget.DialogFacotry;
import com.youku.app.wanju.R;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.db.model.ShareContent;
import com.youku.app.wanju.utils.WanjuUtils;
import com.youku.app.wanju.widget.AlwaysMarqueeTextView;
import com.youku.app.wanju.widget.CompatSwipeRefreshLayout;
import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.db.NotNull;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;
import com.youku.libumeng.share.ShareCallback;
import com.youku.webview.interaction.BridgeWebChromeClient;
import com.youku.webview.interaction.BridgeWebViewClient;
import com.youku.webview.interaction.interfaces.WebViewBrowser;
import com.youku.webview.interaction.interfaces.jsbridge.ApiBridge;
import com.youku.webview.interaction.interfaces.jsbridge.JsBridgeBrowser;
import com.youku.webview.interaction.interfaces.jsbridge.JsBridgeLogin;
import com.youku.webview.interaction.interfaces.jsbridge.JsBridgeSNS;
import com.youku.webview.interaction.utils.UploadController;
import com.youku.webview.interaction.utils.UploadHandler;
import com.youku.webview.interaction.utils.WebViewUtils;
import com.youku.webview.interaction.views.WebViewWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is passed to the bridges as their login host and browser host, so page scripts
 * drive the title-bar menu, refresh, copy and login through these overrides.
 */
public class WebViewActivity extends BaseActivity implements JsBridgeLogin.LoginInterface, WebViewBrowser {

    private final static String TAG = "WebViewActivity";

    /**
     * Only this code is treated as a login result in onActivityResult; every other request code is
     * handed to the upload controller.
     */
    private final static int REQUEST_LOGIN_CODE = 1400;

    /**
     * Given to UploadController as the request code for the file picker it starts; its result
     * comes back through onActivityResult.
     */
    public final static int UPLOAD_FILE_REQUEST_CODE = 0x2015; // 上传文件请求码
    public final static String UPLOAD_FILE_CHOOSE_TITLE = "上传文件";


    public final static String KEY_EXTRA_URL = "KEY_EXTRA_URL";
    public final static String KEY_EXTRA_TITLE = "KEY_EXTRA_TITLE";
    public final static String KEY_EXTRA_MODULE = "KEY_EXTRA_MODULE";
    public final static String KEY_EXTRA_SET_TITLE_FROM_SITE = "KEY_EXTRA_SET_TITLE_FROM_SITE";
    public final static String KEY_EXTRA_SHARE_CONTENT = "KEY_EXTRA_SHARE_CONTENT";

    private Map<String, String> header = new HashMap<String, String>();

    private ShareContent shareContent;
    private String fromModule;
    private String url;
    private String title;
    /**
     * When true, a page-reported title replaces the intent title, but only if isValidTitle accepts
     * it; handleIntent defaults it to true when the extra is absent.
     */
    private boolean isSetTitleFromSite;

    private WebViewWrapper mWebViewWrapper;

    private BridgeWebViewClient mWebViewClient;
    private BridgeWebChromeClient mWebChromeClient;

    private CompatSwipeRefreshLayout mWebViewContainer;
    private UploadController mUploadController;

    /** js-bridge */
    private JsBridgeLogin.LoginInterface.LoginResultListener loginResult;

    /**
     * Replaced each time showMoreDialog runs, so closeMoreDialog only dismisses the most recent
     * instance.
     */
    private Dialog moreDialog;
    private ClipboardManager myClipboard;
    private ClipData myClip;

    private AlwaysMarqueeTextView webview_title_txt;

    public static void launch(Activity activity, @NotNull String url) {
        launch(activity, url, null, null, true, null);
    }
    public static void launch(Activity activity, @NotNull String url, @Nullable String title) {
        launch(activity, url, title, null, true, null);
    }

    public static void launch(Activity activity, @NotNull String url, @Nullable String title, @Nullable ShareContent shareContent) {
        launch(activity, url, title, null, true, shareContent);
    }

    /**
     * The module and share content are put only when present, so handleIntent finds no extra for
     * them; the title is always put, even when null.
     */
    public static void launch(Activity activity, @NotNull String url, @Nullable String title, String fromModule, boolean useWebTitle, @Nullable ShareContent shareContent) {

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(KEY_EXTRA_URL, url);
        intent.putExtra(KEY_EXTRA_TITLE, title);

        if (!StringUtil.isNull(fromModule)) {
            intent.putExtra(KEY_EXTRA_MODULE, fromModule);
        }

        intent.putExtra(KEY_EXTRA_SET_TITLE_FROM_SITE, useWebTitle);

        if (shareContent != null) {
            intent.putExtra(KEY_EXTRA_SHARE_CONTENT, shareContent);
        }

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Must precede initComponent and loadWebView: loadWebView reads url and title, and
        // setTitle falls back to the title field.
        handleIntent(getIntent());

        setContentView(R.layout.activity_webview_page);

        initComponent();

        loadWebView();
    }

    private void initComponent() {

        webview_title_txt = (AlwaysMarqueeTextView) findViewById(R.id.webview_title_txt);

        mWebViewWrapper = new WebViewWrapper(this);

        mWebViewContainer = (CompatSwipeRefreshLayout) findViewById(R.id.webview_container);
        // The wrapper is created in code and added to fill the refresh container, so the layout
        // holds no WebView of its own.
        mWebViewContainer.addView(mWebViewWrapper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        WebViewUtils.resetWebView(mWebViewWrapper.getWebView());

        // Reports the child as always able to scroll up, whatever the page's scroll position.
        mWebViewContainer.setScrollCompat(new CompatSwipeRefreshLayout.ScrollCompat() {
            @Override
            public boolean canChildScrollUp() {
                return true;
            }
        });

        mWebViewContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebViewWrapper.getWebView().reload();
                // The spinner is cleared at once rather than when the reload finishes.
                mWebViewContainer.setRefreshing(false);
            }
        });

        // A controller that already exists is reset instead of recreated, so it keeps its request
        // code and chooser title.
        if (mUploadController == null) {
            mUploadController = new UploadController(
                    WebViewActivity.this,
                    UPLOAD_FILE_REQUEST_CODE,
                    UPLOAD_FILE_CHOOSE_TITLE);

        } else {
            mUploadController.reset();
        }

        mWebViewClient = new BridgeWebViewClient(mWebViewWrapper) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after the chrome client's onReceivedTitle as well, so the final title is
                // set again once loading ends; toggleRefresh(false) also stops a spinner started
                // from the menu and dismisses the dialog.
                setTitle(view.getTitle());
                toggleRefresh(false);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // reject pages with invalid certificates
                handler.cancel();
                // The spinner started by toggleRefresh(true) is stopped here because the cancelled
                // load is not expected to finish normally.
                toggleRefresh(false);
            }
        };

        mWebChromeClient = new BridgeWebChromeClient(mWebViewWrapper) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }

            // file-chooser
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                // This variant has no @Override; it and the three-argument variant serve
                // single-file requests, while onShowFileChooser serves multi-file requests, and
                // all of them go to the same controller.
                mUploadController.openFileChooser(uploadFile, UploadHandler.generateParams(acceptType));
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                mUploadController.openFileChooser(uploadFile, UploadHandler.generateParams(acceptType, capture));
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadController.openFileChooser(filePathCallback, UploadHandler.generateParams(fileChooserParams));
                // Returning true tells WebView the request was taken and that filePathCallback
                // will be answered later, here through onActivityResult and the upload controller.
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // A page calling window.close ends the whole activity.
                finish();
            }
        };

        // Both clients are attached before any bridge is registered and before loadWebView starts
        // the first load.
        mWebViewWrapper.setWebViewClient(mWebViewClient);
        mWebViewWrapper.setWebChromeClient(mWebChromeClient);

        /* 注入js-bridge */
        JsBridgeSNS jsBridgeSNS = new JsBridgeSNS(this);
        // The single JsBridgeSNS instance is shared with JsBridgeBrowser; the login and browser
        // bridges receive this activity as their host.
        mWebViewWrapper.registerInterface(new ApiBridge());     // api 及统计
        mWebViewWrapper.registerInterface(jsBridgeSNS);         // sns
        mWebViewWrapper.registerInterface(new JsBridgeLogin(this));  // 登录接口
        mWebViewWrapper.registerInterface(new JsBridgeBrowser(this, jsBridgeSNS));  // 页面操作

    }
    private void loadWebView() {

        if (!TextUtils.isEmpty(url)) {

            Logger.e(TAG, "load url: " + url);

            // The app cookie is set for the API base URL before the first request, so that request
            // already carries it.
            WebViewUtils.setCookie(this, ApiServiceManager.getApiBaseUrl(), WebViewUtils.getAppCookie(this));

            mWebViewWrapper.loadUrl(url);
        } else {
            Logger.e(TAG, "url is empty!!!");
        }
        // Runs even when no URL was given; with an empty history isValidTitle fails and the intent
        // title is shown.
        setTitle(title);
    }

    /**
     * 单独调用时请注意 设置不设置title
     * @param title
     */
    private void setTitle(String title) {
        // A title from the page wins only when the flag is set and isValidTitle accepts it; in
        // every other case the stored intent title is shown, which is an empty string when none
        // was passed.
        if (isSetTitleFromSite && isValidTitle(title)) {
            webview_title_txt.setText(title);
        } else {
            webview_title_txt.setText(WebViewActivity.this.title);
        }
    }

    private boolean isValidTitle(String title) {
        String url = null;
        WebBackForwardList list = null;
        try {
            list = mWebViewWrapper.getWebView().copyBackForwardList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no history entry, url stays null and any title is rejected.
        if (list != null && list.getCurrentItem() != null && list.getSize() > 0) {
            url = list.getCurrentItem().getUrl();
        }

        return url != null
                && !TextUtils.isEmpty(title)
                && !url.toLowerCase().contains(title.toLowerCase());
    }

    private void handleIntent(Intent intent) {

        fromModule = intent.getStringExtra(KEY_EXTRA_MODULE);

        url = intent.getStringExtra(KEY_EXTRA_URL);
        isSetTitleFromSite = intent.getBooleanExtra(KEY_EXTRA_SET_TITLE_FROM_SITE, true);

        title = intent.getStringExtra(KEY_EXTRA_TITLE);
        // A missing title becomes empty, so the fallback text and the share text built from title
        // never contain the word null.
        title = title == null ? "" : title;

        if (intent.hasExtra(KEY_EXTRA_SHARE_CONTENT)) {
            shareContent = (ShareContent) intent.getSerializableExtra(KEY_EXTRA_SHARE_CONTENT);
        }
    }

    public void showMoreDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.webview_more_item_dialog, null);
        moreDialog = DialogFacotry.createBottomDialog(this, view);
        moreDialog.show();
    }


    /**
     * Handles clicks both from the title bar and from the inflated menu dialog, matched by view
     * id.
     */
    public void onViewClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.webview_setting_more) {
            showMoreDialog();
        } else if (viewId == R.id.webview_setting_back) {
            finish();
        } else if (viewId == R.id.webview_more_copy_link_text) {
            copyLink();
            closeMoreDialog();
        } else if (viewId == R.id.webview_more_share_text) {
            // Without supplied share content, the share text is built from the intent title and
            // the launch URL, not the page currently shown.
            if (shareContent != null) {
                ShareDialog.show(this, shareContent.title, shareContent.description,
                        shareContent.coverUrl, shareContent.targetUrl, new H5ShareCallBack());
            } else {
                ShareDialog.show(this, "我在参与" + title, null, null, url, new H5ShareCallBack());
            }
            closeMoreDialog();
        } else if (viewId == R.id.webview_more_fresh_text) {
            // toggleRefresh closes the dialog itself, so this branch needs no separate close.
            toggleRefresh(true);
        } else if (viewId == R.id.webview_more_open_by_browser_text) {
            browser();
        } else if (viewId == R.id.more_btn_close) {
            closeMoreDialog();
        }
    }

    private void closeMoreDialog() {
        if (moreDialog != null) {
            moreDialog.dismiss();
        }
    }

    @Override
    public void doLogin(LoginResultListener loginResult) {
        // The listener is kept until the login screen returns, and onActivityResult then reports
        // whether it returned RESULT_OK.
        this.loginResult = loginResult;
        LoginRegisterActivity.launch(this, REQUEST_LOGIN_CODE);

    }

    @Override
    public void showMore() {
        closeMoreDialog();
        findViewById(R.id.webview_setting_more).setVisibility(View.VISIBLE);
    }

    @Override
    public void toggleRefresh(boolean toggle) {
        if (toggle) {
            mWebViewContainer.setRefreshing(true);
            mWebViewWrapper.reload();
        } else {
            mWebViewContainer.setRefreshing(false);
        }
        closeMoreDialog();
    }

    @Override
    public void hideMore() {
        closeMoreDialog();
        findViewById(R.id.webview_setting_more).setVisibility(View.GONE);
    }

    @Override
    public void browser() {
        // Uses the URL currently loaded, not the launch URL, and does nothing when it is empty.
        if (!StringUtil.isEmpty(mWebViewWrapper.getWebView().getUrl())) {
            WanjuUtils.jumpToBrowser(context, mWebViewWrapper.getWebView().getUrl());
        }
        closeMoreDialog();
    }

    @Override
    public String copyLink() {
        // The current page URL is both copied to the clipboard and returned to the bridge that
        // asked for it.
        String url = mWebViewWrapper.getWebView().getUrl();
        myClip = ClipData.newPlainText("text", url);
        myClipboard.setPrimaryClip(myClip);
        ToastUtil.showToast(R.string.h5_more_copy_link_tips);
        return url;
    }

    @Override
    protected void onResume() {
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
        // The wrapper is torn down after super.onDestroy; the lifecycle hooks above pause and
        // resume the same WebView.
        WebViewUtils.destroyWebView(mWebViewWrapper);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Login results go only to the stored listener; any other code goes to the upload
        // controller.
        if (requestCode == REQUEST_LOGIN_CODE) {
            if (loginResult != null) {
                loginResult.onLoginResult(resultCode == RESULT_OK);
            }
        } else {
            if (mUploadController != null) {
                mUploadController.onResult(requestCode, resultCode, data);
            }
        }

        // Every result, login and upload included, is also passed to ShareDialog.
        ShareDialog.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A single press steps back one history entry; a repeated press, or one with no
                // history, falls through to goBackWithStatics and then the default key handling.
                if (mWebViewWrapper != null
                        && mWebViewWrapper.getWebView().canGoBackOrForward(-1)
                        && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    mWebViewWrapper.getWebView().goBackOrForward(-1);
                    return true;
                }
                goBackWithStatics("2");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so leaving the screen is handled only by WanjuUtils.goBackActivity
        // with an empty bundle.
        goBackWithStatics("1");
    }

    private void goBackWithStatics(String para) {
        Bundle tab = new Bundle();
        WanjuUtils.goBackActivity(this, tab);
    }

    /**
     * Reports the outcome of any share started from the menu as a toast.
     */
    protected class H5ShareCallBack extends ShareCallback {

        @Override
        public void onSuccess() {
            ToastUtil.showToast("分享成功");
        }

        @Override
        public void onError() {
            ToastUtil.showError("分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtil.showError("取消分享");
        }

    }

}
