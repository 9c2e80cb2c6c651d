/*
 * Logs the user in, either through a web authorization page or through a native user name and
 * password form. onCreate picks the mode from the static mILoginCallBack. Launching with a
 * callback shows the web page and reports the outcome through that callback. The other launch
 * variants clear the callback and show the form, whose result comes back through setResult. In web
 * mode the redirect to the callback address is intercepted and its query parameters are sent to
 * the login service; in form mode the fields are checked, the password is MD5-hashed and sent, and
 * a captcha step is added when the server asks for one.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.verificationsdk.ui.VerifyActivity;
import com.youku.app.wanju.R;
import com.youku.app.wanju.utils.MD5Utils;
import com.youku.app.wanju.utils.PreferenceManager;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.db.NotNull;
import com.youku.base.security.Base64;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;
import com.youku.libumeng.ILoginCallBack;
import com.youku.libumeng.THIRD_TYPE;
import com.youku.libumeng.api.LoginApiServiceManager;
import com.youku.libumeng.api.response.ApiResponse;
import com.youku.libumeng.vo.UserAuthInfo;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YoukuLoginActivity extends Activity {

    private EditText login_username, login_password, login_code;
    private WebView webView;
    /**
     * Static, so it is shared by every instance and set by whichever launch variant ran last; when
     * it is present, onCreate picks web mode.
     */
    private static ILoginCallBack mILoginCallBack;
    private TextView errorText;
    private String userName, password;
    private ImageView login_code_img;
    private LinearLayout login_code_lin, login_error_lin;
    /**
     * Captcha key from the last server reply that asked for a captcha; it is sent back together
     * with the typed code.
     */
    public String captcha_key;
    public String captcha_code;
    public String captcha_data;

    /**
     * The callback is stored after startActivity; onCreate runs later, so it reads the new value.
     */
    public static void launch(Activity context, ILoginCallBack iLoginCallBack) {
        Intent intent = new Intent(context, YoukuLoginActivity.class);
        context.startActivity(intent);
        mILoginCallBack = iLoginCallBack;
    }

    public static void launch(Activity context) {
        // Cleared so that a callback left by an earlier web login does not switch this launch into
        // web mode.
        mILoginCallBack = null;
        Intent intent = new Intent(context, YoukuLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Form mode; the login result reaches the caller through onActivityResult.
     */
    public static void launch(Activity context, int requestCode) {
        mILoginCallBack = null;
        Intent intent = new Intent(context, YoukuLoginActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mILoginCallBack != null) {
            //友盟的优酷登录
            setContentView(R.layout.activity_umeng_youku_login);
            initWebView();
        } else {
            //原生优酷登录
            setContentView(R.layout.activity_youku_login);
            initNativeView();
        }
    }

    /**
     * 点击事件
     *
     * @param view
     */
    public void onViewClick(View view) {
        // Click handler referenced from the layout; only the login and close buttons are handled.
        switch (view.getId()) {
            case R.id.login_btn:
                formCheckAndLogin();
                break;

            case R.id.login_close:
                finish();
                break;
        }
    }


    private void initNativeView() {
        //用户名
        login_username = (EditText) findViewById(R.id.login_username);
        //密码
        login_password = (EditText) findViewById(R.id.login_pwd);
        //验证码输入框
        login_code = (EditText) findViewById(R.id.login_code);
        //显示错误信息文本
        errorText = (TextView) findViewById(R.id.error_text);
        //验证码图片
        login_code_img = (ImageView) findViewById(R.id.login_code_img);
        //验证码布局
        login_code_lin = (LinearLayout) findViewById(R.id.login_code_lin);
        //错误布局
        login_error_lin = (LinearLayout) findViewById(R.id.youku_login_error_lin);

        // Prefills the user name saved by the last successful form login.
        if (!StringUtil.isEmpty(PreferenceManager.getYoukuUserName())) {
            login_username.setText(PreferenceManager.getYoukuUserName());
        }

    }

    public void onBackClick(View view) {
        finish();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.youku_login_webview);

        WebSettings settings = webView.getSettings();
        // The authorization page needs JavaScript.
        settings.setJavaScriptEnabled(true);

        webView.loadUrl("https://openapi.youku.com/v2/oauth2/authorize?client_id=YOUR_CLIENT_ID&response_type=code&redirect_uri=http%3A%2F%2Fcallback.example%2Fv1.0%2Fauth%2Fyouku_auth_cb&state=xyz");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Only the callback redirect is handled here; any other URL is loaded in the same
                // WebView, and returning true keeps navigation inside it.
                if (url != null && url.indexOf("http://callback.example/v1.0/auth/youku_auth_cb") >= 0) {
                    // If the URL has no question mark, indexOf returns -1 and the whole URL is
                    // used as the query.
                    String params = url.substring(url.indexOf("?") + 1);
                    // At least one ampersand is required, so a query with a single parameter is
                    // treated as a failure.
                    if (params != null && params.indexOf("&") > 0) {
                        String[] array = params.split("&");
                        HashMap<String, String> hashMap = new HashMap<>();
                        for (String str : array) {
                            // For "code=abc&state=xyz" the map becomes code=abc and state=xyz; a
                            // bare "k" or "k=" maps to an empty string, and for "k=a=b" only "a"
                            // is kept.
                            String[] temp = str.split("=");
                            if (temp.length == 1) {
                                hashMap.put(temp[0], "");
                            } else {
                                hashMap.put(temp[0], temp[1]);
                            }
                        }

                        //优酷 H5 用授权码登录
                        LoginApiServiceManager.getInstance().getLoginDataSource()
                                .youkuH5Login(
                                        hashMap.get("code"), hashMap.get("state"),
                                        hashMap.get("response_type"),
                                        new Callback<ApiResponse<UserAuthInfo>>() {
                                            @Override
                                            public void onResponse(Call<ApiResponse<UserAuthInfo>> call,
                                                                   Response<ApiResponse<UserAuthInfo>> response) {
                                                final ApiResponse<UserAuthInfo> apiResponse = response.body();
                                                // Success needs a body with errno 0; the user data
                                                // is then passed on and the page always closes.
                                                if (apiResponse != null && apiResponse.errno == 0) {
                                                    UserAuthInfo userAuthInfo = apiResponse.data;
                                                    if (mILoginCallBack != null) {
                                                        mILoginCallBack.onLoginSuccessBack(THIRD_TYPE.YOUKU, userAuthInfo);
                                                    }
                                                    finish();
                                                } else {
                                                    // On error the page closes only when a callback is
                                                    // set.
                                                    if (mILoginCallBack != null) {
                                                        mILoginCallBack.onLoginFailBack(THIRD_TYPE.YOUKU, null);
                                                        finish();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<ApiResponse<UserAuthInfo>> call, Throwable t) {
                                                if (mILoginCallBack != null) {
                                                    mILoginCallBack.onLoginFailBack(THIRD_TYPE.YOUKU, null);
                                                    finish();
                                                }
                                            }
                                        });

                    } else if (mILoginCallBack != null) {
                        mILoginCallBack.onLoginFailBack(THIRD_TYPE.YOUKU, null);
                        finish();
                    }
                } else {
                    view.loadUrl(url);
                }

                return true;
            }
        });
    }

    /**
     * 登陆验证
     */
    private void formCheckAndLogin() {
        // Checks run in order: network, user name, password, then the captcha when its row is
        // shown.
        if (!NetUtil.hasInternet(this)) {
            ToastUtil.showError(R.string.no_network_tips);
        } else {
            login_error_lin.setVisibility(View.GONE);
            userName = login_username.getText().toString();
            password = login_password.getText().toString();
            captcha_code = login_code.getText().toString();
            if (StringUtil.isEmpty(userName)) {
                ToastUtil.showWarning(R.string.youku_login_username_tips);
            } else if (StringUtil.isEmpty(password)) {
                ToastUtil.showWarning(R.string.youku_login_password_tips);
            } else {
                //当验证码布局可见时,要判断验证码
                if (login_code_lin.getVisibility() == View.VISIBLE) {
                    // The typed code goes out through the captcha_code field, together with the
                    // key from the reply that showed the image.
                    if (!StringUtil.isEmpty(captcha_code)) {
                        ProgressBarManager.getInstance().show(this, getString(R.string.login_loading));
                        doLogin(userName, password, "", null);
                    } else {
                        ToastUtil.showWarning(R.string.youku_login_code_tips);
                    }
                } else {
                    // With no captcha shown, stale captcha values from an earlier attempt are
                    // cleared before sending.
                    captcha_data = "";
                    captcha_key = "";
                    ProgressBarManager.getInstance().show(this, getString(R.string.login_loading));
                    doLogin(userName, password, "", null);
                }
            }
        }
    }

    //登录
    private void doLogin(@NotNull String userName, @NotNull String password, @NotNull String jsToken, @Nullable String sliderSessionId) {

        // The password is sent as its MD5 hex digest; the captcha key and code come from fields
        // rather than parameters, so they must be set before this call.
        LoginApiServiceManager.getInstance().getLoginDataSource().
                youkuLogin(
                        userName, MD5Utils.md5Hex(password),
                        jsToken,
                        sliderSessionId,
                        captcha_key,
                        captcha_code,
                        new Callback<ApiResponse<UserAuthInfo>>() {
                            @Override
                            public void onResponse(Call<ApiResponse<UserAuthInfo>> call,
                                                   Response<ApiResponse<UserAuthInfo>> response) {
                                // The progress dialog is dismissed before the body is read, so
                                // every path below leaves it closed.
                                ProgressBarManager.getInstance().dismiss();
                                try {
                                    final ApiResponse<UserAuthInfo> apiResponse = response.body();
                                    // A reply with no body changes nothing beyond closing the
                                    // dialog.
                                    if (apiResponse != null) {

                                        if (apiResponse.errno == 0) {
                                            //登录成功，则返回用户数据
                                            PreferenceManager.setYoukuUserName(login_username.getText().toString());

                                            final UserAuthInfo userAuthInfo = apiResponse.data;

                                            Intent intent = new Intent();
                                            intent.putExtra("UserAuthInfo", userAuthInfo);
                                            setResult(RESULT_OK, intent);

                                            finish();
                                        } else if (apiResponse.errno == 314) {
                                            ProgressBarManager.getInstance().dismiss();

                                        } else if (apiResponse.errno == 2) {
                                            // Code 2 carries a captcha: its Base64 image is
                                            // decoded and shown, its key is kept for the next
                                            // attempt, and the error text is still shown.
                                            final UserAuthInfo userAuthInfo = apiResponse.data;
                                            captcha_data = userAuthInfo.captcha_data;
                                            //显示验证码
                                            if (!StringUtil.isEmpty(captcha_data)) {

                                                // Bytes that do not decode to an image leave the old
                                                // picture in place, but the captcha row is still
                                                // revealed.
                                                Bitmap bitmap = getBitmapFromByte(Base64.decode(captcha_data));
                                                if (bitmap != null) {
                                                    login_code_img.setBackground(new BitmapDrawable(bitmap));
                                                }
                                                captcha_key = userAuthInfo.captcha_key;
                                                login_code_lin.setVisibility(View.VISIBLE);
                                            }
                                            showErrorMessage(apiResponse.errmsg);
                                        } else {
                                            //其他错误也提示错误信息
                                            showErrorMessage(apiResponse.errmsg);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception while handling the reply, such as missing data
                                    // on code 2, ends in a generic error toast.
                                    e.printStackTrace();
                                    ToastUtil.showError("抱歉，发生未知异常，请尝试其他渠道登录!");
                                }

                            }

                            @Override
                            public void onFailure(Call<ApiResponse<UserAuthInfo>> call, Throwable t) {
                                ProgressBarManager.getInstance().dismiss();
                                // Network failures show the default failure text.
                                showErrorMessage(null);
                            }
                        });
    }

    private void showErrorMessage(final String message) {
        // Default text, used when the server sends no message.
        String errMsg = "登录失败";
        if (!StringUtil.isEmpty(message)) {
            errMsg = message;
        }
        // The message is parsed as HTML, so markup in the server text is rendered rather than
        // shown as is.
        errorText.setText(Html.fromHtml(errMsg));
        login_error_lin.setVisibility(View.VISIBLE);
    }

    public Bitmap getBitmapFromByte(final byte[] temp) {
        // Returns null for a null array; decodeByteArray also returns null when the bytes are not
        // an image.
        if (temp != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
            return bitmap;
        } else {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Closes any verification screen opened during login; failures are only logged.
            VerifyActivity.finishVerifyUI();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
