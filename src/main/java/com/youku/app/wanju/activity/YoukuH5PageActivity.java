/*
 * Shows one of three web pages, chosen by an int type extra: a registration page, a
 * password-recovery page, or an operations page described by an Activities extra. Only the
 * operations page shows the more menu and gets the custom chrome and view clients, which inject a
 * script after the first page finishes loading. The menu actions read fields of the Activities
 * object, and the back key walks the page history before it finishes the activity.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.widget.DialogFacotry;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.Activities;
import com.youku.app.wanju.utils.WanjuUtils;
import com.youku.app.wanju.webview.WebViewUtils;
import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.StringUtil;
import com.youku.libumeng.share.ShareCallback;

/**
 * H5页面层Activity
 */
public class YoukuH5PageActivity extends Activity {
    private Context context;
    /**
     * These three values are the only types init handles; any other value leaves the WebView with
     * no page.
     */
    public static final int HOT_OPERATION_CODE = 122;
    public static final int YOUKU_REGISTER_CODE = 120;
    public static final int YOUKU_FORGET_PWD_CODE = 121;

    public static final String H5_PARAM_TYPE = "param_type";
    public static final String H5_ENTITY_PARAM_TYPE = "entity_param_type";
    private ImageView item_setting_more;
    private Dialog moreDialog;
    private ClipboardManager myClipboard;
    private ClipData myClip;

    private int type;
    private Activities activities;
    private TextView h5_title;

    /**
     * Without an Activities extra, HOT_OPERATION_CODE makes init finish the activity at once.
     */
    public static void launch(Activity activity, int type) {
        Intent intent = new Intent(activity, YoukuH5PageActivity.class);
        intent.putExtra(H5_PARAM_TYPE, type);
        activity.startActivity(intent);
    }

    public static void launch(Activity activity, int type, Activities activities) {
        Intent intent = new Intent(activity, YoukuH5PageActivity.class);
        intent.putExtra(H5_PARAM_TYPE, type);
        intent.putExtra(H5_ENTITY_PARAM_TYPE, activities);
        activity.startActivity(intent);
    }

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_page);
        context = this;

        // The default of -1 matches no type code, so init sets up no page.
        type = getIntent().getIntExtra(H5_PARAM_TYPE, -1);
        activities = (Activities) getIntent().getSerializableExtra(H5_ENTITY_PARAM_TYPE);
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        init();
    }


    public void onViewClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.item_setting_more) {
            showMoreDialog();
        } else if (viewId == R.id.mine_item_setting_back) {
            finish();
        } else if (viewId == R.id.h5_more_copy_link_text) {
            // copy reads activities without its own null check, so this guard is what protects it.
            if (activities != null) {
                copy();
            }
            closeDialog();
        } else if (viewId == R.id.h5_more_share_text) {
            // Shares only when content, cover and link are all non-empty; the title text is built
            // from content.name and the target is the link, not the page URL.
            if (activities != null && !StringUtil.isEmpty(activities.content) && !StringUtil
                    .isEmpty(activities.cover) && !StringUtil.isEmpty(activities.link)) {

                ShareDialog.show(this,"我在参与《" +activities.content.name+"》",
                        "跟玩剧一起躁起来，来呀来呀~~",  activities.cover.url
                        , activities.link, new H5ShareCallBack());

            }
            closeDialog();

        } else if (viewId == R.id.h5_more_fresh_text) {
            // Refresh reloads the activity's jump URL rather than the current page, so navigation
            // inside the page is lost.
            if (activities != null && !StringUtil.isEmpty(activities.jump_url)) {
                webView.loadUrl(activities.jump_url);
            }
            closeDialog();

        } else if (viewId == R.id.h5_more_open_by_browser_text) {
            if (activities != null && !StringUtil.isEmpty(activities.jump_url)) {
                WanjuUtils.jumpToBrowser(context, activities.jump_url);
            }
            closeDialog();

        } else if (viewId == R.id.close_share_dialog) {
            closeDialog();
        }
    }

    private void closeDialog() {
        if (moreDialog != null) {
            moreDialog.dismiss();
        }
    }

    public void copy() {
        String url = activities.jump_url;
        myClip = ClipData.newPlainText("text", url);
        myClipboard.setPrimaryClip(myClip);
        ToastUtil.showToast(R.string.h5_more_copy_link_tips);
    }

    private void showMoreDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.h5_more_item_dialog, null);
        moreDialog = DialogFacotry.createBottomDialog(this, view);
        moreDialog.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if one was shown, so it is not left attached to a finished
        // activity.
        closeDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: it steps back in history or finishes; every other key
        // goes to the default handling.
        boolean consumed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            }else {
                finish();
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * Shared with H5WebViewClient, which clears it so the script is injected only after the first
     * onPageFinished.
     */
    private boolean isLoad = true;
    private String jsString;
    private void init() {
        h5_title = (TextView) findViewById(R.id.h5_title);
        item_setting_more = (ImageView) findViewById(R.id.item_setting_more);
        webView = (WebView) findViewById(R.id.youku_login_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        if (type == YOUKU_REGISTER_CODE) {
            h5_title.setText(R.string.youku_register);
            webView.loadUrl("https://account.youku.com/register.htm");
            // Returning true after loading the URL keeps every link inside this WebView instead of
            // handing it to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            item_setting_more.setVisibility(View.GONE);
        } else if (type == YOUKU_FORGET_PWD_CODE) {
            h5_title.setText(R.string.youku_find_pwd);
            webView.loadUrl("https://passport.youku.com/user_getPwd");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            item_setting_more.setVisibility(View.GONE);
        } else if (type == HOT_OPERATION_CODE) {
            // An operations page cannot be shown without its jump URL, so the activity closes
            // before anything is loaded.
            if (activities == null || StringUtil.isEmpty(activities.jump_url)) {
                finish();
                return;
            }
            item_setting_more.setVisibility(View.VISIBLE);
            if(!StringUtil.isEmpty(activities.content) && !StringUtil.isEmpty(activities.content.name)) {
                h5_title.setText(activities.content.name);
            }
            webView.loadUrl(activities.jump_url);
            // The script adds a script element whose source is a file in the app's assets; it is
            // run as a javascript: URL after the first page load.
            jsString = " var newscript = document.createElement(\"script\");";
            jsString += " newscript.src=\"file:///android_asset/iwanju.js\";";
            jsString += " document.body.appendChild(newscript);";
            webView.setWebChromeClient(new H5ChromeClient());
            webView.setWebViewClient(new H5WebViewClient());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only share results are handled here; nothing else is started for a result.
        ShareDialog.onActivityResult(this, requestCode, resultCode, data);

    }

    public class H5ChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning false lets WebView handle the alert in its default way.
            return false;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    public class H5WebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // inject the bridge script once, after the first page load
            if (isLoad) {
                // The flag is cleared first, so later page loads do not inject the script again.
                isLoad = false;
                webView.loadUrl("javascript:" + jsString);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Whatever shouldStartActivity returns is passed on to WebView; true stops WebView
            // from loading the URL.
            return WebViewUtils.shouldStartActivity(context, url);
        }
    }

    /**
     * Shows a toast for share success, failure or cancel.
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
