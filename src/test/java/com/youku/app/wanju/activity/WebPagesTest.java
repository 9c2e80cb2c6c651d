/*
 * Opens a web screen, either from home's activity banner or by launching WebViewActivity directly,
 * and then plays the page's part. No page script runs under ShadowWebView, so the test fires the
 * web client and chrome client callbacks by hand. call reproduces the bridge's two-step URL
 * exchange, and answer parses the JavaScript the app evaluates back into the page. open and show
 * set the fields web, view and banner, which the later helpers read; every test that talks to a
 * page calls one of them first. The tests cover loading, login, sharing, app links, browser
 * controls, the file chooser and scheme routing.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.android.base.widget.CompatSwipeRefreshLayout;
import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.ItemBanner;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.webview.interaction.BridgeWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** An activity's web page opened from the home screen, and its page calling the app through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * The web screen that show found.
     */
    private Activity web;
    /**
     * The screen's bridge web view, whose shadow the helpers drive.
     */
    private BridgeWebView view;
    /**
     * The banner tapped in open, kept so its jump URL can be checked. Only open sets it.
     */
    private ItemBanner banner;

    /** Starts the app, taps the home page's activity banner and lets the page finish loading. */
    private void open() throws Exception {
        Activity home = AppDriver.next(AppDriver.launch(), 100);
        // This find has no isShown check, so the first banner in tree order is used even if it is
        // hidden.
        View cell = find(home.getWindow().getDecorView());
        banner = (ItemBanner) cell.getTag();
        cell.performClick();
        show(home);
    }

    /** The web screen the given one starts, with its page loaded. */
    private void show(Activity from) throws Exception {
        // Robolectric does not load the page, so the URL is pushed into the history and
        // onPageFinished is called by hand. This lets the app run what it does once a page loads,
        // which the first test checks through the evaluated script.
        web = AppDriver.next(from, 50);
        view = (BridgeWebView) web.findViewById(com.youku.libumeng.R.id.webView);
        shadowOf(view).pushEntryToHistory(view.getUrl());
        shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
    }

    /**
     * Depth-first search that returns the first view tagged with an ItemBanner, or null.
     */
    private static View find(View view) {
        if (view.getTag() instanceof ItemBanner) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private ShadowWebView page() {
        return shadowOf(view);
    }

    /** What the bridge script does for WanjuJSBridge.call: queue, let the app fetch the queue, hand it over. */
    private void call(String bridge, String method, JSONObject params) throws Exception {
        // Step one: the page navigates to the queue URL, and the app must reply by evaluating
        // _fetchQueue.
        page().getWebViewClient().shouldOverrideUrlLoading(view, "iwanjujsb://queue/");
        assertEquals("WanjuJSBridge._fetchQueue();", page().getLastEvaluatedJavascript());
        // Step two hands over a one-message array with a fixed callbackId of "cb_1". params goes
        // in as a JSON string, not a nested object, and the whole array is URL-encoded into the
        // return URL.
        JSONObject message = new JSONObject().put("interfaceName", bridge).put("methodName", method).put("callbackId", "cb_1");
        if (params != null) {
            message.put("data", params.toString());
        }
        page().getWebViewClient().shouldOverrideUrlLoading(view, "iwanjujsb://return/_fetchQueue/" + Uri.encode("[" + message + "]"));
    }

    /** The answer the app hands to the page's callback. */
    private String answer() throws Exception {
        String js = page().getLastEvaluatedJavascript();
        String prefix = "WanjuJSBridge._handleMessageFromNative(";
        assertTrue(js, js.startsWith(prefix));
        // Drops the prefix and the last two characters, the closing ");", then parses the message.
        // It returns responseData, or null when the app sent none.
        JSONObject message = new JSONObject(js.substring(prefix.length(), js.length() - 2));
        assertEquals("cb_1", message.getString("responseId"));
        return message.optString("responseData", null);
    }

    @Test
    public void anActivityBannerOpensItsPageFromTheServer() throws Exception {
        open();
        assertTrue(web instanceof InteractionWebViewActivity);
        // The page URL comes from the server's banner, not from the app.
        assertTrue(banner.jump.contains("/page/activity/"));
        assertEquals(banner.jump, page().getLastLoadedUrl());
        assertTrue(page().getLastEvaluatedJavascript().contains("window.WanjuJSBridge"));
        assertTrue(view.getSettings().getUserAgentString().contains(" iwanju/1.4.8"));
    }

    @Test
    public void thePageAsksForALoginAndHearsTheResult() throws Exception {
        open();
        // The login screen starts for a result. The user is stored before RESULT_OK is delivered,
        // so the page hears "true".
        call("DSLoginBridge", "login", null);
        ShadowActivity.IntentForResult login = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(LoginRegisterActivity.class.getName(), login.intent.getComponent().getClassName());
        UserInfo me = new UserInfo();
        me.uid = "10001";
        LoginManager.getInstance().setUserInfo(me);
        shadowOf(web).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals("true", answer());
    }

    @Test
    public void thePageSharesThroughTheShareSheetAndHearsTheResult() throws Exception {
        // The share target package is installed before the page asks to share. shareToWeChat
        // expects the started intent to go to that package.
        AppDriver.installApp("com.tencent.mm");
        open();
        call("DSShareBridge", "share", new JSONObject().put("title", "夏日配音大赛").put("info", "用你的声音演绎经典")
                .put("img", "http://img/1.jpg").put("url", "http://page/1"));
        shareToWeChat("用你的声音演绎经典", "http://page/1");
    }

    /** The first-commit web screen's share bridge takes (title, link, cover, desc). */
    @Test
    public void theOtherWebScreenSharesThePagesTextAndLink() throws Exception {
        AppDriver.installApp("com.tencent.mm");
        Activity home = AppDriver.next(AppDriver.launch(), 100);
        // Builds the page URL from the wanju.api.url property. For example, ".../v1.0/" becomes
        // ".../page/activity/2".
        WebViewActivity.launch(home, System.getProperty("wanju.api.url").replace("/v1.0/", "/page/activity/2"));
        show(home);
        call("DSShareBridge", "share", new JSONObject().put("title", "粤语挑战周").put("link", "http://page/2")
                .put("cover", "http://img/2.jpg").put("desc", "说一段地道粤语"));
        shareToWeChat("说一段地道粤语", "http://page/2");
    }

    /**
     * Taps the share option in the latest dialog and checks that the intent's text and url extras
     * carry the page's fields. It then returns RESULT_OK, which the page hears as "true".
     */
    private void shareToWeChat(String text, String url) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.ucenter_share_wx).performClick();
        ShadowActivity.IntentForResult share = shadowOf(web).getNextStartedActivityForResult();
        assertEquals("com.tencent.mm", share.intent.getComponent().getPackageName());
        assertEquals(text, share.intent.getStringExtra("text"));
        assertEquals(url, share.intent.getStringExtra("url"));
        shadowOf(web).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertEquals("true", answer());
    }

    @Test
    public void anAppLinkInThePageOpensTheScreenItNames() throws Exception {
        open();
        // true means the web view does not load the app-scheme URL. The app opens the named screen
        // instead.
        assertTrue(page().getWebViewClient().shouldOverrideUrlLoading(view, "iwanju://page.wj/space?id=10002"));
        Activity space = AppDriver.next(web, 50);
        assertTrue(space instanceof UCenterHomePageActivity);
    }

    @Test
    public void thePageControlsTheBrowser() throws Exception {
        open();
        // The page title reported by the chrome client goes to the screen's title bar.
        page().getWebChromeClient().onReceivedTitle(view, "报名须知");
        assertEquals("报名须知", ((TextView) web.findViewById(R.id.webview_title_txt)).getText().toString());
        call("DSBrowserBridge", "hideMore", null);
        assertEquals("true", answer());
        assertEquals(View.GONE, web.findViewById(R.id.webview_setting_more).getVisibility());
        call("DSBrowserBridge", "showMore", null);
        assertEquals(View.VISIBLE, web.findViewById(R.id.webview_setting_more).getVisibility());

        // Refresh both shows the pull-to-refresh spinner and reloads once, which the counter read
        // before the call shows.
        int reloads = page().getReloadInvocations();
        call("DSBrowserBridge", "refresh", null);
        assertTrue(((CompatSwipeRefreshLayout) web.findViewById(R.id.webview_container)).isRefreshing());
        assertEquals(reloads + 1, page().getReloadInvocations());

        // copyLink answers with the current URL and also puts it on the clipboard.
        call("DSBrowserBridge", "copyLink", null);
        assertEquals(view.getUrl(), answer());
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(view.getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // browser hands the current URL to an outside ACTION_VIEW intent.
        call("DSBrowserBridge", "browser", null);
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(view.getUrl(), outside.getDataString());
    }

    @Test
    public void aFileChooserRequestIsAnsweredWithThePickedFile() throws Exception {
        open();
        // A one-slot array lets the anonymous callback store the picked files, since the lambda
        // can only capture effectively final locals.
        final Uri[][] picked = new Uri[1][];
        page().getWebChromeClient().onShowFileChooser(view, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        // The app wraps the request in a chooser started for a result. The returned data URI
        // reaches the page's callback as the first element.
        ShadowActivity.IntentForResult chooser = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(web).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0][0]);
    }

    @Test
    public void anAppSchemeLinkWakesTheSpringboardWhichOpensTheScreen() throws Exception {
        AppDriver.launch();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("iwanju://page.wj/video?id=1001"));
        // Resolving the plain VIEW intent shows that the manifest routes the app scheme to the
        // springboard. The test then starts that activity by class name, and the springboard
        // forwards to video details.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(WebSpringboardActivity.class.getName(), target.activityInfo.name);
        Activity springboard = AppDriver.start(link.setClassName(target.activityInfo.packageName, target.activityInfo.name));
        Activity video = AppDriver.next(springboard, 50);
        assertTrue(video instanceof VideoDetailsActivity);
    }
}
