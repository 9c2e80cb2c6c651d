/*
 * Shows a confirmation screen for signing in through a scanned QR code and sends the user's
 * approval to PassportManager.authQrLogin. onCreate checks that the passport library is
 * initialized and that the intent carries at least one of auth_code, auth_url or short_url. It
 * then inflates the layout, wires the views in initViews and shows the normal state. The confirm
 * button starts the request with a QrAuthCallback, which either finishes with RESULT_OK or,
 * through AuthExpireRunnable, switches the screen to its error state. In that state back, cancel,
 * close and confirm all return STATE_EXCEPTION to the caller.
 */
package com.youku.usercenter.passport.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.d.PassportTracker;
import com.youku.usercenter.passport.util.DeviceInfo2;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.util.ToastUtils;
import com.youku.usercenter.passport.view.LoadingButton;

public class AuthActivity extends BaseActivity implements View.OnClickListener {
    private static final String PAGE_NAME = "page_loginbyqrcodeconfirm";
    private static final String CLICK_NAME_CANCEL = "YKLoginByQrcodeCancelClick";
    private static final String SPM_CD_CANCEL = "a2h21.8281911.2.1";
    private static final String CLICK_NAME_CLOSE = "YKLoginByQrcodeCloseClick";
    private static final String SPM_CD_CLOSE = "a2h21.8281911.3.1";
    private static final String CLICK_NAME_CONFIRM = "YKLoginByQrcodeConfirmButtonClick";
    private static final String SPM_CD_CONFIRM = "a2h21.8281911.1.1";

    /**
     * Screen states kept in state; showState acts only on these two values.
     */
    private static final int QRCODE_STATE_NORMAL = 0;
    static final int QRCODE_STATE_ERROR = 1;
    /**
     * Result code returned to the caller when the screen closes with unusable extras or while in
     * the error state.
     */
    static final int STATE_EXCEPTION = 1000;

    /**
     * Read by onClick and onBackPressed to choose the result; it is changed only through
     * showState.
     */
    private int state = QRCODE_STATE_NORMAL;
    private String authCode;
    private String authUrl;
    private String shortUrl;
    private ImageView closeButton;
    private ImageView qrImage;
    private TextView descText;
    LoadingButton confirmButton;
    private TextView cancelButton;

    /**
     * Switches the image, button text, description text and color, and cancel visibility for the
     * given state. Any value other than QRCODE_STATE_NORMAL or QRCODE_STATE_ERROR is ignored and
     * leaves state unchanged. It touches views, so it must run on the UI thread after initViews;
     * AuthExpireRunnable reaches it through runOnUiThread.
     */
    @SuppressWarnings("deprecation")
    void showState(int newState) {
        if (newState == QRCODE_STATE_NORMAL) {
            state = QRCODE_STATE_NORMAL;
            qrImage.setImageResource(R.drawable.passport_qrcode_login);
            confirmButton.setText(R.string.passport_qrcode_auth_button_normal);
            descText.setText(R.string.passport_qrcode_auth_desc);
            descText.setTextColor(getResources().getColor(R.color.passport_qrcode_auth_desc));
            cancelButton.setVisibility(View.VISIBLE);
        } else if (newState == QRCODE_STATE_ERROR) {
            state = QRCODE_STATE_ERROR;
            qrImage.setImageResource(R.drawable.passport_qrcode_expire);
            confirmButton.setText(R.string.passport_qrcode_auth_button_expire);
            descText.setText(R.string.passport_qrcode_auth_expire);
            descText.setTextColor(getResources().getColor(R.color.passport_qrcode_auth_expire));
            // The error state hides cancel, so only confirm, close and back remain to leave the
            // screen.
            cancelButton.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.passport_close);
        qrImage = (ImageView) findViewById(R.id.passport_qrcode_auth_image);
        descText = (TextView) findViewById(R.id.passport_qrcode_confirm_des);
        confirmButton = (LoadingButton) findViewById(R.id.passport_auth_confirm);
        confirmButton.setDefaultText(getString(R.string.passport_qrcode_auth_button_normal));
        cancelButton = (TextView) findViewById(R.id.passport_qrcode_cancel);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Tints the button background with the theme's main color. If the drawable is not a
        // GradientDrawable, the cast throws, the exception is logged and the layout's own
        // background stays.
        PassportConfig.PassportTheme theme = PassportManager.getInstance().getConfig().mTheme;
        try {
            GradientDrawable confirmButtonBg = (GradientDrawable) getResources().getDrawable(R.drawable.passport_button_bg);
            confirmButtonBg.setColor(theme.getMainColor());
            confirmButton.setBackgroundDrawable(DeviceInfo2.createPressedDrawable(confirmButtonBg));
        } catch (Exception e) {
            LogUtils.printException(e);
        }
    }

    private void startQrLogin() {
        // Loading is started before the request, so onClick ignores further confirm taps until
        // AuthExpireRunnable calls stopLoading or the activity finishes.
        confirmButton.startLoading();
        PassportManager.getInstance().authQrLogin(new QrAuthCallback(this), shortUrl, authCode, authUrl);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        if (state == QRCODE_STATE_ERROR) {
            setResult(STATE_EXCEPTION);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton || v == closeButton) {
            if (state == QRCODE_STATE_ERROR) {
                setResult(STATE_EXCEPTION);
            }
            // finish() does not end this method, so the tracking call below still runs.
            finish();
            if (v == cancelButton) {
                PassportTracker.sendControlClick(PAGE_NAME, CLICK_NAME_CANCEL, SPM_CD_CANCEL);
            } else {
                PassportTracker.sendControlClick(PAGE_NAME, CLICK_NAME_CLOSE, SPM_CD_CLOSE);
            }
        } else if (v == confirmButton) {
            if (state == QRCODE_STATE_NORMAL) {
                // A confirm tap during a running request sends no second request, but the click is
                // still tracked below.
                if (!confirmButton.isLoading()) {
                    startQrLogin();
                }
            } else {
                // In the error state the confirm button closes the screen with STATE_EXCEPTION
                // instead of retrying.
                setResult(STATE_EXCEPTION);
                finish();
            }
            PassportTracker.sendControlClick(PAGE_NAME, CLICK_NAME_CONFIRM, SPM_CD_CONFIRM);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialized PassportManager the screen closes at once, with no result set.
        if (!PassportManager.getInstance().isInitialized()) {
            ToastUtils.showNotInitialized(this);
            finish();
        } else {
            Intent intent = getIntent();
            if (intent == null) {
                setResult(STATE_EXCEPTION);
                finish();
            } else {
                Bundle args = intent.getExtras();
                // The extras are rejected only when all three values are empty. With one present,
                // the others may be stored as null and passed to authQrLogin as such.
                if (args == null || (TextUtils.isEmpty(args.getString("auth_code"))
                        && TextUtils.isEmpty(args.getString("auth_url"))
                        && TextUtils.isEmpty(args.getString("short_url")))) {
                    setResult(STATE_EXCEPTION);
                    finish();
                } else {
                    authCode = args.getString("auth_code");
                    authUrl = args.getString("auth_url");
                    shortUrl = args.getString("short_url");
                    // The layout, views and normal state are set only on this path, so the view
                    // fields stay null if the activity finished early.
                    setContentView(R.layout.passport_auth_qrlogin);
                    initViews();
                    showState(QRCODE_STATE_NORMAL);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page view is sent on every resume, not only the first.
        PassportTracker.trackPage(this, PAGE_NAME, "a2h21.8281911", null);
    }
}
