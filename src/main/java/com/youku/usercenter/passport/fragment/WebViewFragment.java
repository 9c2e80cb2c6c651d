package com.youku.usercenter.passport.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.youku.usercenter.passport.LoginHistory;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Shows a web page (arguments "url" and "title"). Pages of the passport's own or trusted hosts
 * may call the passport through the "passport" script object.
 */
public class WebViewFragment extends BaseFragment implements View.OnClickListener {

    WebView webView;

    /**
     * The passport and login type of the page's last login request.
     */
    List<String> args;

    private View backView;

    private volatile boolean pageTrusted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.passport_webview);
    }

    @Override
    protected void initViews() {
        Bundle arguments = getArguments();
        String url = arguments != null ? arguments.getString("url") : null;
        String title = arguments != null ? arguments.getString("title") : null;

        backView = rootView.findViewById(R.id.passport_titlebar_left_image);
        backView.setOnClickListener(this);
        rootView.findViewById(R.id.passport_titlebar_left).setVisibility(View.GONE);
        rootView.findViewById(R.id.passport_titlebar_right).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.passport_titlebar_title)).setText(title);

        webView = (WebView) rootView.findViewById(R.id.passport_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return PassportManager.getInstance().shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageTrusted = isTrusted(url);
                super.onPageStarted(view, url, favicon);
            }
        });
        if (isTrusted(url)) {
            webView.addJavascriptInterface(new JsBridge(), "passport");
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * The passport's own host, or one of the trusted domains of its config (a JSON array).
     */
    private boolean isTrusted(String url) {
        String host = url != null ? Uri.parse(url).getHost() : null;
        if (host == null) {
            return false;
        }
        if (host.equals(Uri.parse(PassportManager.getInstance().getConfig().getBaseUrl()).getHost())) {
            return true;
        }
        String domains = LoginHistory.getInstance(getActivity()).getTrustDomains();
        if (!TextUtils.isEmpty(domains)) {
            try {
                JSONArray array = new JSONArray(domains);
                for (int i = 0; i < array.length(); i++) {
                    String domain = array.getString(i);
                    if (host.equals(domain) || host.endsWith("." + domain)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            onBack();
        }
    }

    /**
     * Goes back in the page's history first.
     */
    @Override
    public void onBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    /**
     * A page that is all its activity shows closes the activity.
     */
    @Override
    public void close() {
        if (getFragmentManager().getBackStackEntryCount() == 0
                && getFragmentManager().findFragmentById(R.id.passport_root) == this) {
            getActivity().finish();
        } else {
            super.close();
        }
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        super.onDestroyView();
    }

    /**
     * What the page's scripts may call. Answers go to the script function named by callbackId,
     * with the server's reply.
     */
    public class JsBridge {

        final WebViewFragment fragment = WebViewFragment.this;

        /**
         * Sends the page's request (params: a JSON object) to the passport API and answers with
         * the reply.
         */
        @JavascriptInterface
        public void bypass(String api, String params, String callbackId) {
            if (!pageTrusted) {
                return;
            }
            try {
                PassportManager.getInstance().bypass(new BypassCallback(this, false, null, callbackId), api,
                        new JSONObject(params), false, null, null);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        /**
         * Like bypass, but a successful reply logs in and closes the page, opening nextUrl when
         * given.
         */
        @JavascriptInterface
        public void bypassLogin(String api, String params, String passport, String loginType, String nextUrl,
                String callbackId) {
            if (!pageTrusted) {
                return;
            }
            try {
                args = Arrays.asList(passport, loginType);
                PassportManager.getInstance().bypass(new BypassCallback(this, true, nextUrl, callbackId), api,
                        new JSONObject(params), true, passport, loginType);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        void doCallback(String callbackId, JSONObject result) {
            if (!TextUtils.isEmpty(callbackId) && getActivity() != null) {
                getActivity().runOnUiThread(new JsCallTask(fragment, callbackId, String.valueOf(result)));
            }
        }
    }
}
