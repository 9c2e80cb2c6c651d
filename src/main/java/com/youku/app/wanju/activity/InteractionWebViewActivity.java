/*
 * Shows a web page inside the app, configured by launch extras and extended with JavaScript bridge
 * and schema handlers. launch packs the URL, title, module, a use-page-title flag, optional share
 * content and an optional cookie into the intent; handleIntent reads the share content back and
 * stores the cookie for the page URL. initComponent sets the user agent and registers the bridge
 * interfaces, including a login one backed by this activity. Through it, doLogin keeps the
 * listener and opens the login screen, and onActivityResult later reports success, failure or
 * cancel. A bottom "more" dialog offers copying the link, sharing, reloading and opening in an
 * external browser, and each of these closes the dialog.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;

import com.android.base.webview.WebViewActivity;
import com.youku.webview.interaction.interfaces.jsbridge.ApiBridge;
import com.youku.webview.interaction.interfaces.jsbridge.JsBridgeBrowser;
import com.youku.webview.interaction.utils.WebViewUtils;
import com.android.base.webview.protocol.JSBProtocolHandler;
import com.android.base.webview.protocol.SchemaProtocolHandler;
import com.android.base.widget.DialogFacotry;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.ShareContent;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.utils.WanjuUtils;
import com.youku.app.wanju.webview.WanjuJSBProtocolHandler;
import com.youku.app.wanju.webview.WanjuSchemaProtocolHandler;
import com.youku.app.wanju.webview.api.JsBridgeLogin;
import com.youku.app.wanju.webview.api.JsBridgeSNS;
import com.youku.app.wanju.webview.api.WebAction;
import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.db.NotNull;
import com.youku.base.util.StringUtil;
import com.youku.libumeng.THIRD_TYPE;
import com.youku.libumeng.share.ShareCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 交互WebViewActivity
 *
 */
public class InteractionWebViewActivity extends WebViewActivity
    implements JsBridgeLogin.LoginInterface {

  private static final String TAG = "InteractionWebViewActivity";
  public static final String KEY_EXTRA_COOKIE = "KEY_EXTRA_COOKIE";
  public static final String KEY_EXTRA_SHARE_CONTENT = "KEY_EXTRA_SHARE_CONTENT";

  /**
   * Set by doLogin and read when the login screen returns; a newer doLogin call replaces it, so
   * only the latest request gets a result.
   */
  private JsBridgeLogin.LoginInterface.LoginResultListener loginResult;
  /**
   * Tells the login screen's result apart from upload and share results in onActivityResult.
   */
  private static final int REQUEST_LOGIN_CODE = 0x578;

  protected ShareContent shareContent;//分享数据
  protected Map<String, String> header =
      new HashMap<String, String>();
  protected ClipboardManager myClipboard;//剪贴板
  protected ClipData myClip;//剪贴板

  /**
   * Every shorter overload passes no module and true for using the page's own title.
   */
  public static void launch(Context context, @NotNull String url) {
    launch(context, url, null, null, true, null, null);
  }

  public static void launch(Context context, @NotNull String url, @Nullable String cookie) {
    launch(context, url, null, null, true, null, cookie);
  }

  public static void launch(Activity context, @NotNull String url,
      @Nullable String title) {
    launch(context, url, title, null, true, null, null);
  }

  public static void launch(Context context, @NotNull String url,
      @Nullable String title, @Nullable ShareContent shareContent) {
    launch(context, url, title, null, true, shareContent, null);
  }

  public static void launch(Context context,
      @NotNull String url,
      @Nullable String title,
      String fromModule,
      boolean useWebTitle,
      @Nullable ShareContent shareContent,
      @Nullable String cookie) {
    Intent targetIntent = new Intent(context, InteractionWebViewActivity.class);
    targetIntent.putExtra("KEY_EXTRA_URL", url);
    targetIntent.putExtra("KEY_EXTRA_TITLE", title);
    // The module and cookie are added only when StringUtil.isNull rejects them, and share content
    // only when it is non-null, so handleIntent can test for each with hasExtra.
    if (!StringUtil.isNull(fromModule)) {
      targetIntent.putExtra("KEY_EXTRA_MODULE", fromModule);
    }
    targetIntent.putExtra("KEY_EXTRA_SET_TITLE_FROM_SITE", useWebTitle);
    if (shareContent != null) {
      targetIntent.putExtra(KEY_EXTRA_SHARE_CONTENT, shareContent);
    }
    if (!StringUtil.isNull(cookie)) {
      targetIntent.putExtra(KEY_EXTRA_COOKIE, cookie);
    }
    // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
    if (!(context instanceof Activity)) {
      targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(targetIntent);
  }

  @Override protected int getContentLayout() {
    return R.layout.activity_webview_page;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
  }

  @Override protected void initComponent() {
    super.initComponent();
    // The user agent is built by WebViewUtils from the " iwanju/" token.
    setUserAgent(WebViewUtils.getInteractionUserAgent(this, " iwanju/"));
    // Four bridge interfaces share one JSB handler, and JsBridgeLogin receives this activity as
    // its LoginInterface. WebAction is registered on a separate schema handler, and both handlers
    // are added to the same web view wrapper.
    JSBProtocolHandler jsbProtocolHandler = new WanjuJSBProtocolHandler(mWebViewWrapper);
    jsbProtocolHandler.registerInterface(new ApiBridge());
    jsbProtocolHandler.registerInterface(new JsBridgeSNS(this));
    jsbProtocolHandler.registerInterface(new JsBridgeLogin(this));
    jsbProtocolHandler.registerInterface(new JsBridgeBrowser(this));
    mWebViewWrapper.addProtocols(jsbProtocolHandler);
    SchemaProtocolHandler schemaProtocolHandler = new WanjuSchemaProtocolHandler();
    schemaProtocolHandler.registerAction(new WebAction(this));
    mWebViewWrapper.addProtocols(schemaProtocolHandler);
  }

  @Override protected void handleIntent(Intent intent) {
    super.handleIntent(intent);
    if (intent.hasExtra(KEY_EXTRA_SHARE_CONTENT)) {
      shareContent = (ShareContent) intent.getSerializableExtra(KEY_EXTRA_SHARE_CONTENT);
    }
    if (intent.hasExtra(KEY_EXTRA_COOKIE)) {
      // The cookie is stored against the url field, which is read only after super.handleIntent
      // has run.
      CookieManager.getInstance().setCookie(url, intent.getStringExtra(KEY_EXTRA_COOKIE));
    }
  }

  /**
   * Each call inflates a new layout and creates a new bottom dialog, replacing the reference that
   * closeMoreDialog dismisses.
   */
  public void showMoreDialog() {
    View view = LayoutInflater.from(this).inflate(R.layout.webview_more_item_dialog,null);
    moreDialog = DialogFacotry.createBottomDialog(this,view);
    moreDialog.show();
  }

  private Dialog moreDialog;

  @Override public void onViewClick(View view) {
    switch (view.getId()) {
      case R.id.webview_setting_more:
        showMoreDialog();
        break;
      case R.id.webview_setting_back:
        onBackPressed();
        break;
      case R.id.webview_more_copy_link_text:
        copyLink();
        closeMoreDialog();
        break;
      case R.id.webview_more_share_text:
        // Share content from the intent is used first. Without it, the share uses the default
        // title string, the page title as text, no cover and the launched url field, which can
        // differ from the page now shown after in-page navigation.
        if (shareContent != null) {
          ShareDialog.show(InteractionWebViewActivity.this, shareContent.title,
              shareContent.description, shareContent.coverUrl, shareContent.targetUrl,
              new H5ShareCallBack());
        } else {
          ShareDialog.show(InteractionWebViewActivity.this,
              getResources().getString(R.string.share_default_title), title, null, url,
              new H5ShareCallBack());
        }
        closeMoreDialog();
        break;
      // There is no closeMoreDialog call here because toggleRefresh closes the dialog itself.
      case R.id.webview_more_fresh_text:
        toggleRefresh(true);
        break;
      case R.id.webview_more_open_by_browser_text:
        browser();
        break;
      case R.id.more_btn_close:
        closeMoreDialog();
        break;
    }
  }

  private void closeMoreDialog(){
    if (moreDialog != null) {
      moreDialog.dismiss();
    }
  }
  @Override public void doLogin(JsBridgeLogin.LoginInterface.LoginResultListener loginInterface) {
    loginResult = loginInterface;
    LoginRegisterActivity.launch(this, REQUEST_LOGIN_CODE);
  }

//-----------s 更多 重新加载 后台打开  复制链接

  @Override public void showMore() {
    // showMore and hideMore show or hide the toolbar's more button, closing any open dialog first.
    closeMoreDialog();
    findViewById(R.id.webview_setting_more).setVisibility(View.VISIBLE);
  }

  /**
   * Starting the refresh reloads the page (onPageFinished stops it); either way the more dialog
   * closes.
   */
  @Override public void toggleRefresh(boolean isRefresh) {
    if (isRefresh) {
      mWebViewContainer.setRefreshing(true);
      mWebViewWrapper.reload();
    } else {
      mWebViewContainer.setRefreshing(false);
    }

    closeMoreDialog();
  }

  @Override public void hideMore() {
    closeMoreDialog();
    findViewById(R.id.webview_setting_more).setVisibility(View.GONE);
  }

  @Override public void browser() {
    // Only a non-empty current page URL is handed to the external browser; the dialog closes
    // either way.
    if (!StringUtil.isEmpty(mWebViewWrapper.getWebView().getUrl())) {
      WanjuUtils.jumpToBrowser(context, mWebViewWrapper.getWebView().getUrl());
    }
    closeMoreDialog();
  }

  @Override public String copyLink() {
    // Copies the URL the web view shows now, not the launch URL, and returns it to the caller.
    String text = mWebViewWrapper.getWebView().getUrl();
    myClip = ClipData.newPlainText("text", text);
    myClipboard.setPrimaryClip(myClip);
    ToastUtil.showToast(R.string.h5_more_copy_link_tips);
    return text;
  }

//-----------s 更多 重新加载 后台打开  复制链接

  @Override public void onStart() {
    super.onStart();
  }

  @Override public void onStop() {
    super.onStop();
  }

  @Override protected void onResume() {
    // The web view is resumed before super.onResume and paused before super.onPause, while
    // destroyWebView runs only after super.onDestroy.
    WebViewUtils.resumeWebView(mWebViewWrapper.getWebView());
    super.onResume();
  }

  @Override protected void onPause() {
    WebViewUtils.pauseWebView(mWebViewWrapper.getWebView());
    super.onPause();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    WebViewUtils.destroyWebView(mWebViewWrapper);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_LOGIN_CODE) {
      if (loginResult != null) {
        // RESULT_OK counts as success only if LoginManager confirms a login; result codes other
        // than OK and canceled produce no callback.
        if (resultCode == RESULT_OK) {
          if (LoginManager.getInstance().isLogin()) {
            loginResult.onLoginSuccess();
          } else {
            loginResult.onLoginFailed();
          }
        } else if (resultCode == RESULT_CANCELED) {
          loginResult.onLoginCancel();
        }
      }
    } else {
      // Any other request code goes to the upload controller when one exists.
      if (mUploadController != null) mUploadController.onResult(requestCode, resultCode, data);
    }
    // ShareDialog sees every result, login results included.
    ShareDialog.onActivityResult(this,requestCode,resultCode,data);
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // Back steps through the web view's history: with an earlier page and no key repeat, it
        // goes back one page and consumes the key. Otherwise it falls through to the default case
        // and the base class handles the key.
        if (mWebViewWrapper != null && mWebViewWrapper.getWebView().canGoBackOrForward(-1)) {
          if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
              && (event.getRepeatCount() == 0)) {
            mWebViewWrapper.getWebView().goBackOrForward(-1);
            result = true;
            break;
          }
        }
      default:
        result = super.onKeyDown(keyCode, event);
        break;
    }
    return result;
  }

  @Override public void onBackPressed() {
    // Leaves through WanjuUtils.goBackActivity instead of the default back handling.
    goBackWithStatics("1");
  }

  private void goBackWithStatics(String para) {
      WanjuUtils.goBackActivity(this);
  }

  /**
   * Reports share outcomes with toasts, one each for success, error and cancel; the start of a
   * share shows nothing.
   */
  protected class H5ShareCallBack extends ShareCallback {

    @Override public void onShare(THIRD_TYPE type) {
    }

    @Override public void onSuccess(THIRD_TYPE type) {
      ToastUtil.showToast("分享成功");

    }

    @Override public void onError(THIRD_TYPE type) {
      ToastUtil.showError("分享失败");
    }

    @Override public void onCancel() {
      ToastUtil.showError("取消分享");
    }
  }

}
