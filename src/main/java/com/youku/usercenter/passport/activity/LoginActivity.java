/*
 * Runs the passport login screen, where the form switches between password mode and SMS-code mode,
 * a row of third-party icons starts third-party login, and the register, region and web pages open
 * from it. Login requests go through LoginTask, and SMS, captcha and third-party requests go
 * through PassportManager. Each request gets a callback object that holds this activity.
 * handleLoginMessage runs on the main looper and turns messages into UI work: errors, a captcha
 * image, the bind or security page, or a URL. Pages are added over the form in passport_root.
 * While the login button shows loading, it also blocks a second login from starting.
 */
package com.youku.usercenter.passport.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.verificationsdk.ui.VerifyActivity;
import com.alibaba.verificationsdk.ui.VerifyType;
import com.youku.usercenter.passport.LoginHistory;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.c.PassportDialog;
import com.youku.usercenter.passport.data.LoginData;
import com.youku.usercenter.passport.data.SMSData;
import com.youku.usercenter.passport.data.SNSLoginData;
import com.youku.usercenter.passport.fragment.BindMobileFragment;
import com.youku.usercenter.passport.fragment.BindMobileFragment2;
import com.youku.usercenter.passport.fragment.RegionListFragment;
import com.youku.usercenter.passport.fragment.SecurityDeviceFragment;
import com.youku.usercenter.passport.fragment.WebViewFragment;
import com.youku.usercenter.passport.net.ImageLoader;
import com.youku.usercenter.passport.result.LoginResult;
import com.youku.usercenter.passport.result.SNSLoginResult;
import com.youku.usercenter.passport.util.DeviceInfo2;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.util.ToastUtils;
import com.youku.usercenter.passport.view.ClearableEditText;
import com.youku.usercenter.passport.view.CountingText;
import com.youku.usercenter.passport.view.LoadingButton;

import org.json.JSONArray;

/**
 * Login by passport and password (loginMode 0), by mobile and SMS code (loginMode 1), or by a
 * third-party account. Finishes with RESULT_OK once logged in. Extras: "from", and optionally
 * "passport" and "login_mode" to start with.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        RegionListFragment.RegionSelectListener {

    /**
     * Request code for the register screen. onActivityResult closes this screen with RESULT_OK
     * only when that request returns RESULT_OK.
     */
    private static final int REQUEST_REGISTER = 1001;

    /**
     * Messages of the handler; MSG_ERROR carries the code in arg1, in arg2 what failed (1 SMS,
     * 2 login, 3 third-party login, 4 captcha) and the message as obj.
     */
    private static final int MSG_ERROR = 0;
    private static final int MSG_BIND_REQUIRED = 1;
    private static final int MSG_VERIFY_REQUIRED = 2;
    /**
     * The MSG_CAPTCHA case decodes captchaData, so that field must be filled before this message
     * is handled.
     */
    private static final int MSG_CAPTCHA = 3;
    private static final int MSG_SLIDE_FAILED = 5;
    private static final int MSG_TOP_NOTICE = 6;
    /**
     * obj holds a URL, which opens in MiscActivity instead of over this form.
     */
    private static final int MSG_RISK_URL = 7;

    /**
     * Holds the region sent with a login SMS. It starts as "CN" and changes only in
     * onRegionSelected.
     */
    static class Region {
        String code = "CN";
    }

    /**
     * The row of third-party login icons; each icon's tag is its site.
     */
    class SnsLoginLayout {

        final ViewGroup layout;

        /**
         * support is indexed like sites, so support[0] decides the Weibo icon and support[1] the
         * Taobao icon, and the array needs at least two entries. The layout must hold a view
         * tagged with each site, because the lookup result is used without a null check. If
         * neither is supported, for example {false, false}, the whole row is hidden.
         */
        SnsLoginLayout(ViewGroup layout, boolean[] support) {
            this.layout = layout;
            boolean any = false;
            String[] sites = {SNSLoginData.TLSITE_WEIBO, SNSLoginData.TLSITE_TAOBAO};
            for (int i = 0; i < sites.length; i++) {
                View icon = layout.findViewWithTag(sites[i]);
                icon.setVisibility(support[i] ? View.VISIBLE : View.GONE);
                // onClick recognises these icons by their String tag and starts third-party login
                // with that tag as the site.
                icon.setOnClickListener(LoginActivity.this);
                any |= support[i];
            }
            layout.setVisibility(any ? View.VISIBLE : View.GONE);
        }

        /**
         * Returns null for an empty or null site, for a site with no icon, and for a hidden
         * (unsupported) icon. showRemind then skips the bubble for that site.
         */
        View findIconView(String site) {
            View icon = TextUtils.isEmpty(site) ? null : layout.findViewWithTag(site);
            return icon != null && icon.getVisibility() == View.VISIBLE ? icon : null;
        }
    }

    /**
     * Wraps the login button's loading state. onClick ignores the button while it is loading, so
     * each path that ends a request must call hide.
     */
    class LoadingHelper {

        void show() {
            loginButton.startLoading();
        }

        void hide() {
            loginButton.stopLoading();
        }
    }

    /**
     * Bound to the main looper, so handleLoginMessage runs on the UI thread whichever thread sends
     * the message. onDestroy empties its queue.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleLoginMessage(msg);
        }
    };

    /**
     * 0 means passport and password, 1 means mobile and SMS code. It is set only in setLoginMode.
     */
    int loginMode;
    /**
     * Decides whether the captcha row shows in password mode, and whether a failed login fetches a
     * new captcha.
     */
    boolean needCaptcha;
    /**
     * True while a captcha image is shown and no new one has been requested. refreshCaptcha clears
     * it before asking, so taps during a request do nothing until MSG_CAPTCHA sets it again.
     */
    boolean captchaReady;
    String captchaKey;
    byte[] captchaData;
    String loginType;
    /**
     * The site of the most recent third-party login started here. It goes to the bind page, and to
     * the security page for third-party results.
     */
    String lastLoginType;
    String from;
    final Region region = new Region();
    /**
     * The text line for a password or SMS reminder. remindPopup is the bubble over an icon, and
     * dismissRemind clears it.
     */
    View remindView;
    PopupWindow remindPopup;
    SnsLoginLayout snsLoginLayout;
    final LoadingHelper loadingHelper = new LoadingHelper();

    private View closeView;
    private View registerView;
    private ImageView topNoticeImage;
    private View regionView;
    private TextView regionDesc;
    private TextView regionCodeText;
    private ClearableEditText passportInput;
    private EditText passwordInput;
    private View smsLayout;
    private EditText smsCodeInput;
    private CountingText smsButton;
    private View captchaLayout;
    private EditText captchaInput;
    private ImageView captchaImage;
    private LoadingButton loginButton;
    private TextView switchModeView;
    private View forgetPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must exist before the remembered passport fills the input. applyIntent comes
        // after, so a "passport" extra replaces the remembered value.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_login);
        from = getIntent().getStringExtra("from");
        initViews();
        passportInput.setText(LoginHistory.getInstance(this).getPassport());
        applyIntent(getIntent());
        showRemind();
        loadTopNotice();
    }

    private void initViews() {
        PassportConfig config = PassportManager.getInstance().getConfig();

        findViewById(R.id.passport_login_content).setOnTouchListener(new LoginTouchListener(this));

        closeView = findViewById(R.id.passport_titlebar_left_image);
        closeView.setOnClickListener(this);
        findViewById(R.id.passport_titlebar_left).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.passport_titlebar_title)).setText(R.string.passport_login);
        registerView = findViewById(R.id.passport_titlebar_right);
        ((TextView) registerView).setText(R.string.passport_register);
        registerView.setOnClickListener(this);

        topNoticeImage = (ImageView) findViewById(R.id.passport_top_notice);
        remindView = findViewById(R.id.passport_remind);

        regionView = findViewById(R.id.passport_region);
        regionView.setOnClickListener(this);
        regionDesc = (TextView) findViewById(R.id.passport_region_desc);
        regionCodeText = (TextView) findViewById(R.id.passport_region_code);

        passportInput = (ClearableEditText) findViewById(R.id.passport_username);
        passwordInput = (EditText) findViewById(R.id.passport_password);
        smsLayout = findViewById(R.id.passport_sms_layout);
        smsCodeInput = (EditText) findViewById(R.id.passport_sms_code);
        smsButton = (CountingText) findViewById(R.id.passport_get_sms);
        smsButton.setDefaultText(getString(R.string.passport_get_sms_register));
        smsButton.setOnClickListener(this);

        captchaLayout = findViewById(R.id.passport_captcha_layout);
        captchaInput = (EditText) findViewById(R.id.passport_captcha);
        captchaImage = (ImageView) findViewById(R.id.passport_captcha_image);
        captchaImage.setOnClickListener(this);

        loginButton = (LoadingButton) findViewById(R.id.passport_button);
        loginButton.setDefaultText(getString(R.string.passport_login));
        loginButton.setOnClickListener(this);
        // If the drawable is not a GradientDrawable, or the theme call fails, the exception is
        // only logged and the button keeps its layout background.
        try {
            GradientDrawable background = (GradientDrawable) getResources().getDrawable(R.drawable.passport_button_bg);
            background.setColor(config.mTheme.getMainColor());
            loginButton.setBackgroundDrawable(DeviceInfo2.createButtonBackground(background));
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        switchModeView = (TextView) findViewById(R.id.passport_switch_mode);
        switchModeView.setOnClickListener(this);
        forgetPasswordView = findViewById(R.id.passport_forget_password);
        forgetPasswordView.setOnClickListener(this);

        snsLoginLayout = new SnsLoginLayout((ViewGroup) findViewById(R.id.passport_sns_layout),
                config.mSNSLoginSupport);
        // Starts in password mode, and applyIntent may switch to SMS mode afterwards. needCaptcha
        // is still false here, so the captcha row is hidden.
        setLoginMode(0);
    }

    private void applyIntent(Intent intent) {
        // Only extras that are present are applied, so a new intent without "passport" keeps what
        // the user typed.
        if (intent.hasExtra("passport")) {
            passportInput.setText(intent.getStringExtra("passport"));
        }
        if (intent.hasExtra("login_mode")) {
            setLoginMode(intent.getIntExtra("login_mode", 0));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current for later reads. applyIntent then sets fields from
        // extras such as those RegisterActivity.goToSmsLogin sends ("passport" and login_mode 1).
        setIntent(intent);
        applyIntent(intent);
    }

    private void setLoginMode(int mode) {
        // Any mode other than 0 acts as SMS mode. For example, mode 1 hides the password,
        // forget-password and captcha rows, shows the region and SMS rows, switches the hint to
        // mobile, and offers a switch back to password login.
        loginMode = mode;
        boolean password = mode == 0;
        passwordInput.setVisibility(password ? View.VISIBLE : View.GONE);
        forgetPasswordView.setVisibility(password ? View.VISIBLE : View.GONE);
        captchaLayout.setVisibility(password && needCaptcha ? View.VISIBLE : View.GONE);
        regionView.setVisibility(password ? View.GONE : View.VISIBLE);
        smsLayout.setVisibility(password ? View.GONE : View.VISIBLE);
        passportInput.setHint(password ? R.string.passport_hint_passport : R.string.passport_hint_mobile);
        switchModeView.setText(password ? R.string.passport_switch_sms_login : R.string.passport_switch_password_login);
    }

    /**
     * Points at how the user logged in last time: a bubble over its third-party icon, or a line
     * of text.
     */
    private void showRemind() {
        // A visible icon for the stored type wins. Otherwise password or SMS gets a text line, and
        // any other value shows nothing. Both are posted, so they run after onCreate returns.
        String last = LoginHistory.getInstance(this).getLoginType();
        if (snsLoginLayout.findIconView(last) != null) {
            handler.post(new RemindShowRunnable(this, last));
        } else if (LoginData.LOGIN_PASSWORD.equals(last) || LoginData.LOGIN_SMS.equals(last)) {
            ((TextView) remindView).setText(LoginData.LOGIN_PASSWORD.equals(last)
                    ? R.string.passport_remind_password : R.string.passport_remind_sms);
            handler.post(new LoginViewShowRunnable(this));
        }
    }

    void dismissRemind() {
        // The field is nulled after dismissing, so a second call, such as the one in onDestroy
        // after a third-party tap, does nothing.
        if (remindPopup != null) {
            remindPopup.dismiss();
            remindPopup = null;
        }
    }

    /**
     * Shows the image of the first login notice of the config, if it has one.
     */
    private void loadTopNotice() {
        // The stored value is a JSON array, and only the "image" of element 0 is used. An empty
        // array or a missing image does nothing. Malformed JSON, or a first element that is not an
        // object, throws, and the exception is only logged.
        String notices = LoginHistory.getInstance(this).getLoginTopNotice();
        if (TextUtils.isEmpty(notices)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(notices);
            String image = array.length() > 0 ? array.getJSONObject(0).optString("image") : null;
            if (!TextUtils.isEmpty(image)) {
                ImageLoader.load(image, new LoginImageCallback(this));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Known views are matched by identity first. Any other clicked view with a String tag
        // counts as a third-party icon, so a new tagged view wired to this listener would start a
        // third-party login.
        if (v == closeView) {
            finish();
        } else if (v == registerView) {
            Intent intent = new Intent(this, PassportManager.getInstance().getConfig().mRegisterActivity);
            intent.putExtra("from", from);
            startActivityForResult(intent, REQUEST_REGISTER);
        } else if (v == regionView) {
            openRegionList();
        } else if (v == smsButton) {
            sendSms();
        } else if (v == loginButton) {
            // While a login is running, taps are ignored, so only one login request is in flight.
            if (!loginButton.isLoading()) {
                onLoginClicked();
            }
        } else if (v == switchModeView) {
            // Toggles between 0 and 1. Any other current mode goes to 0.
            setLoginMode(loginMode == 0 ? 1 : 0);
        } else if (v == forgetPasswordView) {
            // false opens the page as a fragment over this form instead of in MiscActivity.
            openUrl(PassportManager.getInstance().getConfig().mForgetPasswordUrl,
                    getString(R.string.passport_reset_password), false);
        } else if (v == captchaImage) {
            refreshCaptcha();
        } else if (v.getTag() instanceof String) {
            startSnsLogin((String) v.getTag());
        }
    }

    private void openRegionList() {
        ToastUtils.hideSoftInput(this);
        pushPage(new RegionListFragment(), RegionListFragment.class.getSimpleName());
    }

    /**
     * The region list answers the activity: the bind page, when it is open, is the one that
     * asked.
     */
    @Override
    public void onRegionSelected(RegionListFragment.RegionInfo info) {
        // Finds the bind page by the tag showPage gave it, which is its simple class name. If it
        // is open and listens for regions, only it receives the choice and the form's region stays
        // as it was.
        Fragment bindPage = getFragmentManager().findFragmentByTag(BindMobileFragment2.class.getSimpleName());
        if (bindPage instanceof RegionListFragment.RegionSelectListener) {
            ((RegionListFragment.RegionSelectListener) bindPage).onRegionSelected(info);
            return;
        }
        // region.code is what sendSms sends as the SMS region.
        region.code = info.regionCode;
        regionDesc.setText(info.name);
        regionCodeText.setText(info.dialCode);
    }

    private void sendSms() {
        // Taps during the countdown are ignored. The countdown starts before the request, and
        // showError resets it for an SMS failure (source 1).
        if (smsButton.isCounting()) {
            return;
        }
        String mobile = passportInput.getText().toString().trim();
        // An empty mobile returns before the countdown starts, so the user can tap again at once.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast(this, getString(R.string.passport_msg_mobile_error));
            return;
        }
        SMSData sms = new SMSData();
        sms.mRequestType = "login";
        sms.mMobile = mobile;
        sms.mRegion = region.code;
        smsButton.startCounting();
        PassportManager.getInstance().sendSMS(new SmsCaptchaCallback(this), sms);
    }

    private void onLoginClicked() {
        // The passport, SMS code and captcha code are trimmed, but the password is not, so its
        // spaces are kept.
        String passport = passportInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        String smsCode = smsCodeInput.getText().toString().trim();
        String captchaCode = captchaInput.getText().toString().trim();
        // Checks run in order: passport, then password in mode 0 or SMS code in mode 1. Only the
        // first empty field is toasted. All four values are passed whatever the mode.
        if (TextUtils.isEmpty(passport)) {
            ToastUtils.showToast(this, getString(R.string.passport_msg_passport_empty));
        } else if (loginMode == 0 && TextUtils.isEmpty(password)) {
            ToastUtils.showToast(this, getString(R.string.passport_msg_password_empty));
        } else if (loginMode == 1 && TextUtils.isEmpty(smsCode)) {
            ToastUtils.showToast(this, getString(R.string.passport_msg_sms_empty));
        } else {
            ToastUtils.hideSoftInput(this);
            login(passport, password, captchaCode, smsCode, null);
        }
    }

    void login(String passport, String password, String captchaCode, String smsCode, String slideSessionId) {
        // Loading starts before the task and stays on until a handler case or showError hides it.
        // The button passes null for slideSessionId.
        loadingHelper.show();
        new LoginTask(this, this, passport, password, captchaCode, smsCode, slideSessionId).executeTask();
    }

    /**
     * May be called off the UI thread, because the verify UI is started through runOnUiThread.
     * VerifyCallback2 receives the activity and the credentials.
     */
    void showSlideVerify(final String passport, final String password, final String smsCode, final String captchaCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VerifyActivity.startSimpleVerifyUI(LoginActivity.this, VerifyType.NOCAPTCHA,
                        new VerifyCallback2(LoginActivity.this, passport, password, captchaCode, smsCode));
            }
        });
    }

    private void refreshCaptcha() {
        // Does nothing until a captcha has been shown. The flag is cleared first, so repeated taps
        // send only one request.
        if (captchaReady) {
            captchaReady = false;
            PassportManager.getInstance().getCaptcha(new LoginCaptchaCallback(this));
        }
    }

    private void startSnsLogin(String site) {
        // Stored before the request, so a bind or security page opened for the result gets this
        // site.
        lastLoginType = site;
        dismissRemind();
        PassportManager.getInstance().SNSLogin(this, site, from, new SnsLoginCallback(this));
    }

    /**
     * Opens a web page: in a screen of its own, or over this one.
     */
    void openUrl(String url, String title, boolean newPage) {
        // An empty or null url does nothing, whether newPage is true or false.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (newPage) {
            Intent intent = new Intent(this, MiscActivity.class);
            intent.putExtra("type", "webview");
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            startActivity(intent);
        } else {
            Bundle args = new Bundle();
            args.putString("url", url);
            args.putString("title", title);
            WebViewFragment fragment = new WebViewFragment();
            fragment.setArguments(args);
            // A null tag keeps this page from being found under a class-name tag.
            pushPage(fragment, null);
        }
    }

    private void handleLoginMessage(Message msg) {
        // Cases that end a request hide the loading state. MSG_TOP_NOTICE does not, since it is
        // not tied to a request. Unknown values are ignored.
        switch (msg.what) {
            case MSG_ERROR:
                showError(msg.arg1, msg.arg2, (String) msg.obj);
                break;
            case MSG_BIND_REQUIRED:
                loadingHelper.hide();
                showBindMobile((SNSLoginResult) msg.obj);
                break;
            case MSG_VERIFY_REQUIRED:
                loadingHelper.hide();
                showSecurityDevice((LoginResult) msg.obj);
                break;
            case MSG_CAPTCHA:
                loadingHelper.hide();
                // Marks the captcha ready so a tap fetches the next one. The typed code is cleared
                // because it was for the old image.
                captchaReady = true;
                captchaLayout.setVisibility(View.VISIBLE);
                captchaInput.setText("");
                // decodeByteArray gives null for bytes that are not an image, and the image view
                // is then cleared.
                captchaImage.setImageBitmap(BitmapFactory.decodeByteArray(captchaData, 0, captchaData.length));
                break;
            case MSG_SLIDE_FAILED:
                loadingHelper.hide();
                ToastUtils.showToast(this, getString(R.string.passport_msg_verify_failed));
                break;
            case MSG_TOP_NOTICE:
                topNoticeImage.setImageBitmap((Bitmap) msg.obj);
                topNoticeImage.setVisibility(View.VISIBLE);
                break;
            case MSG_RISK_URL:
                loadingHelper.hide();
                openUrl((String) msg.obj, null, true);
                break;
        }
    }

    /**
     * Account problems get a dialog; a failed password login offers to reset the password;
     * anything else is a toast.
     */
    private void showError(int code, int source, String message) {
        loadingHelper.hide();
        if (source == 1) {
            // An SMS failure resets the countdown so the code can be requested again at once.
            smsButton.reset();
        }
        if (TextUtils.isEmpty(message)) {
            // An empty message becomes the generic string formatted with the code. For example,
            // code 500 with a null message gives that string filled with 500.
            message = getString(R.string.passport_msg_error, code);
        }
        // A failed login fetches a fresh captcha when captchas are on. refreshCaptcha still does
        // nothing unless one is ready.
        if (source == 2 && needCaptcha) {
            refreshCaptcha();
        }
        // The cleanup above still runs, but a finishing screen shows no dialog or toast.
        if (isFinishing()) {
            return;
        }
        // These five codes always get the one-button dialog, whatever the source, and they are
        // checked before the reset-password offer.
        if (code == 307 || code == 313 || code == 502 || code == 590 || code == 644) {
            PassportDialog dialog = new PassportDialog(this);
            dialog.setButtonsVisible(true);
            dialog.setOkText(getString(R.string.passport_dialog_known));
            dialog.setMessage(message);
            dialog.setOkListener(new LoginDialogDismissListener(this, dialog));
            dialog.show();
        } else if (source == 2 && loginMode == 0 && code > 0) {
            PassportDialog dialog = new PassportDialog(this);
            dialog.setOkText(getString(R.string.passport_reset_password));
            dialog.setCancelText(getString(R.string.passport_cancel));
            dialog.setMessage(message);
            dialog.setOkListener(new ForgetPasswordClickListener(this, dialog));
            dialog.setCancelListener(new LoginDialogCancelListener(this, dialog));
            dialog.show();
        } else {
            ToastUtils.showToast(this, message);
        }
    }

    private void showBindMobile(SNSLoginResult result) {
        Bundle args = new Bundle();
        args.putString("key", result.mTuserInfoKey);
        args.putString("mobile", result.mMobile);
        args.putString("maskMobile", result.mMaskMobile);
        args.putString("region", result.mRegion);
        args.putString("login_type", lastLoginType);
        // With no masked mobile the page is BindMobileFragment2, the one onRegionSelected looks
        // for. Otherwise it is BindMobileFragment. Both get the same arguments.
        Fragment fragment = TextUtils.isEmpty(result.mMaskMobile) ? new BindMobileFragment2() : new BindMobileFragment();
        showPage(fragment, args);
    }

    private void showSecurityDevice(LoginResult result) {
        Bundle args = new Bundle();
        args.putString("mobile", result.mMobile);
        args.putString("region", result.mRegion);
        args.putString("maskMobile", result.mMaskMobile);
        args.putString("ytid", result.mYtid);
        // The passport is read from the input at this moment. login_type is lastLoginType for
        // third-party results and loginType otherwise.
        args.putString("passport", passportInput.getText().toString().trim());
        args.putString("login_type", result instanceof SNSLoginResult ? lastLoginType : loginType);
        showPage(new SecurityDeviceFragment(), args);
    }

    private void showPage(Fragment fragment, Bundle args) {
        ToastUtils.hideSoftInput(this);
        fragment.setArguments(args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.passport_slide_in_right, R.animator.passport_slide_out_right);
        // Added over the form with no back-stack entry, and tagged with the simple class name so
        // findFragmentByTag can find it.
        ft.add(R.id.passport_root, fragment, fragment.getClass().getSimpleName());
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to PassportManager first, whatever the request code.
        PassportManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the bubble, releases the SMS counter and drops queued messages and runnables
        // before the views go away.
        dismissRemind();
        smsButton.release();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
