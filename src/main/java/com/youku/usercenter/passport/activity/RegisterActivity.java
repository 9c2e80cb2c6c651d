/*
 * Runs registration on one form, StepView. Next asks PassportManager whether the number exists,
 * onPassportAvailable then sends a register SMS, and in the code step submit runs RegisterTask
 * with the code, password and optional captcha. Callbacks receive this activity and may call from
 * other threads, so onPassportAvailable, startSliderVerify, showError and the posting methods of
 * StepView and CaptchaView move view work to the UI thread. submitButton and captchaPanel are the
 * form's own button and captcha panel. Back from the code step returns to the number step, and
 * goToSmsLogin hands the number to the configured login activity.
 */
package com.youku.usercenter.passport.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.verificationsdk.ui.VerifyActivity;
import com.alibaba.verificationsdk.ui.VerifyType;
import com.youku.usercenter.passport.LoginHistory;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.c.PassportDialog;
import com.youku.usercenter.passport.data.SMSData;
import com.youku.usercenter.passport.fragment.RegionListFragment;
import com.youku.usercenter.passport.net.ImageLoader;
import com.youku.usercenter.passport.util.DeviceInfo2;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.util.ToastUtils;
import com.youku.usercenter.passport.view.ClearableEditText;
import com.youku.usercenter.passport.view.CountingText;
import com.youku.usercenter.passport.view.LoadingButton;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registration by mobile number: first the number, which must be free, then the SMS code and a
 * password (and a captcha when the server asks). Finishes with RESULT_OK once registered.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
        RegionListFragment.RegionSelectListener {

    /**
     * Refresh time of a captcha whose reply gave none, in seconds.
     */
    private static final long DEFAULT_CAPTCHA_EXPIRE = 300;

    /**
     * The region sent with the existence check and the SMS. It starts as "CN" and changes only in
     * onRegionSelected.
     */
    static class RegionHolder {
        String region = "CN";
    }

    static class PassportInput {

        final ClearableEditText edit;

        PassportInput(ClearableEditText edit) {
            this.edit = edit;
        }

        /**
         * Trims the number, so leading and trailing spaces never reach a request.
         */
        String getPassport() {
            return edit.getText().toString().trim();
        }

        void hideSoftInput() {
            InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    /**
     * The form: the number first; once a code was sent, also the code, the password and, when
     * asked for, the captcha.
     */
    static class StepView extends LinearLayout {

        final RegisterActivity activity;
        final View regionView;
        final TextView regionDesc;
        final TextView regionCode;
        final ClearableEditText passportEdit;
        final View codeLayout;
        final EditText codeInput;
        final CountingText resendButton;
        final EditText passwordInput;
        final CaptchaView captchaView;
        final LoadingButton button;

        /**
         * The inflated layout must hold every id looked up here. reset() at the end puts the form
         * into the number step.
         */
        StepView(RegisterActivity activity) {
            super(activity);
            this.activity = activity;
            setOrientation(VERTICAL);
            inflate(activity, R.layout.passport_register_step, this);
            regionView = findViewById(R.id.passport_region);
            // Clicks on the region, resend and main buttons go to the activity, which tells them
            // apart by comparing against these fields.
            regionView.setOnClickListener(activity);
            regionDesc = (TextView) findViewById(R.id.passport_region_desc);
            regionCode = (TextView) findViewById(R.id.passport_region_code);
            passportEdit = (ClearableEditText) findViewById(R.id.passport_username);
            codeLayout = findViewById(R.id.passport_code_layout);
            codeInput = (EditText) findViewById(R.id.passport_sms_code);
            resendButton = (CountingText) findViewById(R.id.passport_get_sms);
            resendButton.setDefaultText(activity.getString(R.string.passport_get_sms_register));
            resendButton.setOnClickListener(activity);
            passwordInput = (EditText) findViewById(R.id.passport_password);
            // Created here and added to the layout's container. The activity reaches it as
            // captchaPanel.
            captchaView = new CaptchaView(activity);
            ((ViewGroup) findViewById(R.id.passport_captcha_container)).addView(captchaView);
            button = (LoadingButton) findViewById(R.id.passport_button);
            button.setOnClickListener(activity);
            // If the drawable is not a GradientDrawable, the exception is only logged and the
            // button keeps its layout background.
            try {
                GradientDrawable background = (GradientDrawable) getResources().getDrawable(R.drawable.passport_button_bg);
                background.setColor(PassportManager.getInstance().getConfig().mTheme.getMainColor());
                button.setBackgroundDrawable(DeviceInfo2.createButtonBackground(background));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            reset();
        }

        /**
         * The activity uses this visibility to tell the code step from the number step, both on
         * submit and on Back.
         */
        boolean isCodeShown() {
            return codeLayout.getVisibility() == VISIBLE;
        }

        void showLoading() {
            button.startLoading();
        }

        /**
         * May be called from a request's thread.
         */
        void hideLoading() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    button.stopLoading();
                }
            });
        }

        void showCodeInput() {
            // Shows the code and password rows and locks the region and number until reset unlocks
            // them. The button becomes the register action.
            codeLayout.setVisibility(VISIBLE);
            passwordInput.setVisibility(VISIBLE);
            regionView.setEnabled(false);
            passportEdit.setEnabled(false);
            button.setDefaultText(activity.getString(R.string.passport_register));
            button.stopLoading();
        }

        void startCountDown() {
            resendButton.startCounting();
        }

        void requestCodeFocus() {
            codeInput.requestFocus();
        }

        /**
         * Back to the number step, keeping the number.
         */
        void reset() {
            // Clears the code, password and captcha text, resets the countdown and cancels a
            // pending captcha refresh before hiding the panel. The number stays as typed.
            codeLayout.setVisibility(GONE);
            passwordInput.setVisibility(GONE);
            codeInput.setText("");
            passwordInput.setText("");
            resendButton.reset();
            captchaView.resetState();
            captchaView.removeCallbacks(captchaView.refreshRunnable);
            captchaView.setVisibility(GONE);
            regionView.setEnabled(true);
            passportEdit.setEnabled(true);
            button.setDefaultText(activity.getString(R.string.passport_next));
            button.stopLoading();
        }
    }

    /**
     * The image captcha: shown when the server asks for one, refreshed when it expires or is
     * tapped.
     */
    static class CaptchaView extends LinearLayout implements View.OnClickListener {

        final RegisterActivity activity;
        final EditText captchaInput;
        final View imageContainer;
        final ImageView captchaImage;
        final TextView hintText;
        final AnimationDrawable loadingView;
        /**
         * Set by showCaptcha. onSubmit sends captchaKey along with the typed code.
         */
        byte[] imageBytes;
        String captchaKey;

        /**
         * Refreshes the captcha when run. refreshCaptcha, StepView.reset and onDestroy each remove
         * it from the queue.
         */
        final Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshCaptcha();
            }
        };

        CaptchaView(RegisterActivity activity) {
            super(activity);
            this.activity = activity;
            inflate(activity, R.layout.passport_register_captcha, this);
            captchaInput = (EditText) findViewById(R.id.passport_captcha);
            imageContainer = findViewById(R.id.passport_captcha_image_container);
            captchaImage = (ImageView) findViewById(R.id.passport_captcha_image);
            captchaImage.setOnClickListener(this);
            hintText = (TextView) findViewById(R.id.passport_captcha_hint);
            // The hint's left compound drawable must be an AnimationDrawable, or this cast throws.
            // It animates while a captcha loads.
            loadingView = (AnimationDrawable) hintText.getCompoundDrawables()[0];
        }

        /**
         * May be called from a request's thread: the view work is posted.
         */
        void showCaptcha(String key, byte[] data, long expireSeconds) {
            // Key and bytes are stored on the calling thread, and the view work is posted. The
            // delay is in ms: for example, 60 gives 60000, while 0 or a negative value falls back
            // to 300 s, which is 300000.
            captchaKey = key;
            imageBytes = data;
            post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(VISIBLE);
                    activity.submitButton.resetState();
                }
            });
            post(new CaptchaImageRunnable(this, (expireSeconds > 0 ? expireSeconds : DEFAULT_CAPTCHA_EXPIRE) * 1000));
        }

        /**
         * Fetches a new captcha, when one is shown.
         */
        void refreshCaptcha() {
            // A hidden panel never fetches, so a refresh still queued after reset does nothing.
            if (getVisibility() != VISIBLE) {
                return;
            }
            // Drops the old timer, then replaces the image with the animated hint until a new
            // captcha arrives.
            removeCallbacks(refreshRunnable);
            imageContainer.setVisibility(GONE);
            hintText.setVisibility(VISIBLE);
            loadingView.start();
            PassportManager.getInstance().getCaptcha(new RegisterCaptchaCallback(this));
        }

        void resetState() {
            captchaInput.setText("");
        }

        void onCaptchaError() {
            ToastUtils.showToast(activity, activity.getString(R.string.passport_msg_captcha_error));
            refreshCaptcha();
        }

        String getCaptchaCode() {
            // Gives null while the panel is hidden, so registration without a captcha sends no
            // code.
            return getVisibility() == VISIBLE ? captchaInput.getText().toString().trim() : null;
        }

        @Override
        public void onClick(View v) {
            refreshCaptcha();
        }
    }

    /**
     * The first register notice of the config: its text, and its image once loaded.
     */
    static class TopNoticeView extends LinearLayout {

        final RegisterActivity activity;

        TopNoticeView(RegisterActivity activity) {
            super(activity);
            this.activity = activity;
            setOrientation(VERTICAL);
            inflate(activity, R.layout.passport_top_notice, this);
            setVisibility(GONE);
        }

        void show(String notices) {
            // Only the first notice is used: its text at once, and its image later through
            // ImageLoader. Empty input, an empty array or malformed JSON leaves the view hidden,
            // and malformed JSON is logged.
            if (TextUtils.isEmpty(notices)) {
                return;
            }
            try {
                JSONArray array = new JSONArray(notices);
                if (array.length() == 0) {
                    return;
                }
                JSONObject notice = array.getJSONObject(0);
                ((TextView) findViewById(R.id.passport_top_notice_text)).setText(notice.optString("text"));
                setVisibility(VISIBLE);
                String image = notice.optString("image");
                if (!TextUtils.isEmpty(image)) {
                    ImageLoader.load(image, new BannerImageCallback(this,
                            (ImageView) findViewById(R.id.passport_top_notice_image)));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * 0 while the number is entered; 1 once a code was sent, when sending again only tells.
     */
    int registerMode;
    String from;
    final RegionHolder regionHolder = new RegionHolder();
    /**
     * showStepView adds stepView here. addView rejects a child that already has a parent, so the
     * form must be detached before it is added again.
     */
    ViewGroup container;
    StepView stepView;
    PassportInput passportInput;
    CaptchaView captchaPanel;
    LoadingButton submitButton;
    TopNoticeView topNoticeView;

    private View closeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_register);
        from = getIntent().getStringExtra("from");

        closeView = findViewById(R.id.passport_titlebar_left_image);
        closeView.setOnClickListener(this);
        findViewById(R.id.passport_titlebar_left).setVisibility(View.GONE);
        findViewById(R.id.passport_titlebar_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.passport_titlebar_title)).setText(R.string.passport_register);

        // Created hidden. It becomes visible only if the stored notices hold at least one entry.
        topNoticeView = new TopNoticeView(this);
        ((ViewGroup) findViewById(R.id.passport_top_notice_container)).addView(topNoticeView);
        topNoticeView.show(LoginHistory.getInstance(this).getRegisterTopNotice());

        container = (ViewGroup) findViewById(R.id.passport_register_container);
        stepView = new StepView(this);
        passportInput = new PassportInput(stepView.passportEdit);
        captchaPanel = stepView.captchaView;
        submitButton = stepView.button;
        // Enters the number step with registerMode 0.
        showStepView();
    }

    void showStepView() {
        registerMode = 0;
        container.addView(stepView);
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            finish();
        } else if (v == stepView.regionView) {
            openRegionList();
        } else if (v == stepView.resendButton) {
            // Starts the countdown before the request, and only when no countdown is running, so
            // repeated taps send one SMS.
            if (!stepView.resendButton.isCounting()) {
                stepView.startCountDown();
                sendSms();
            }
        } else if (v == submitButton) {
            if (!submitButton.isLoading()) {
                onSubmit();
            }
        }
    }

    private void onSubmit() {
        String passport = passportInput.getPassport();
        if (TextUtils.isEmpty(passport)) {
            ToastUtils.showToast(this, getString(R.string.passport_msg_mobile_error));
            return;
        }
        passportInput.hideSoftInput();
        // Without the code row this is the number step: Next only checks the number, and
        // PassportExistCallback gets the activity. With the code row, the code and the untrimmed
        // password must both be non-empty.
        if (!stepView.isCodeShown()) {
            stepView.showLoading();
            PassportManager.getInstance().checkPassportExist(new PassportExistCallback(this), passport,
                    regionHolder.region);
            return;
        }
        String code = stepView.codeInput.getText().toString().trim();
        String password = stepView.passwordInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(this, getString(R.string.passport_msg_sms_empty));
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(this, getString(R.string.passport_msg_password_empty));
        } else {
            // The captcha code is null when the panel is hidden. The key is whatever showCaptcha
            // stored last, or null if none came.
            doRegister(passport, code, password, captchaPanel.getCaptchaCode(), captchaPanel.captchaKey, null);
        }
    }

    /**
     * The number is free: a code is sent to it. Called from the request's thread.
     */
    void onPassportAvailable() {
        // Moves to the UI thread because the check may answer on another thread. Loading stays on
        // while the SMS request runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stepView.showLoading();
                sendSms();
            }
        });
    }

    private void sendSms() {
        SMSData sms = new SMSData();
        sms.mRequestType = "register";
        // The number and region are read at send time, so a resend uses the values currently on
        // the form.
        sms.mMobile = passportInput.getPassport();
        sms.mRegion = regionHolder.region;
        PassportManager.getInstance().sendSMS(new RegisterSmsCallback(this), sms);
    }

    void onSmsCodeSent() {
        // Marks that a code was sent. showStepView sets it back to 0.
        registerMode = 1;
    }

    void doRegister(String passport, String mobileCode, String password, String captchaCode, String captchaKey,
            String slideSessionId) {
        // Loading starts here. The form passes null for slideSessionId.
        submitButton.startLoading();
        new RegisterTask(this, this, passport, mobileCode, password, captchaCode, captchaKey, slideSessionId)
                .executeTask();
    }

    void startSliderVerify(final String passport, final String mobileCode, final String password,
            final String captchaCode, final String captchaKey) {
        // May be called from a request's thread. The button state is reset before the slider UI
        // opens, and VerifyCallback receives all five values.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submitButton.resetState();
                VerifyActivity.startSimpleVerifyUI(RegisterActivity.this, VerifyType.NOCAPTCHA,
                        new VerifyCallback(RegisterActivity.this, passport, mobileCode, password, captchaCode,
                                captchaKey));
            }
        });
    }

    /**
     * May be called from a request's thread.
     */
    void showError(int code, String message) {
        // RegisterErrorRunnable receives the activity, code and message, and runs on the UI
        // thread.
        runOnUiThread(new RegisterErrorRunnable(this, code, message));
    }

    void showHint(String message) {
        // Must be called on the UI thread. A finishing screen shows nothing.
        if (isFinishing()) {
            return;
        }
        PassportDialog dialog = new PassportDialog(this);
        dialog.setButtonsVisible(true);
        dialog.setOkText(getString(R.string.passport_dialog_known));
        dialog.setMessage(message);
        dialog.setOkListener(new RegisterDialogDismissListener(this, dialog));
        dialog.show();
    }

    /**
     * The number is already registered: log in with an SMS code instead.
     */
    void goToSmsLogin(String passport) {
        Intent intent = new Intent(this, PassportManager.getInstance().getConfig().mLoginActivity);
        intent.putExtra("passport", passport);
        intent.putExtra("login_mode", 1);
        intent.putExtra("from", from);
        // With CLEAR_TOP and SINGLE_TOP, an existing login screen below this one is reused and
        // receives the intent in onNewIntent. finish then closes registration.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void openRegionList() {
        passportInput.hideSoftInput();
        pushPage(new RegionListFragment(), RegionListFragment.class.getSimpleName());
    }

    @Override
    public void onRegionSelected(RegionListFragment.RegionInfo region) {
        // There is no bind page check here, so the choice always updates the step form.
        regionHolder.region = region.regionCode;
        stepView.regionDesc.setText(region.name);
        stepView.regionCode.setText(region.dialCode);
    }

    /**
     * From the code step, Back slides the form out and brings back the number step.
     */
    @Override
    public void onBackPressed() {
        // Applies only when no back-stack entry exists and the code step is shown; otherwise
        // normal Back runs. The animation moves the form right by its full width over 300 ms, and
        // StepViewExitListener gets the activity.
        if (getFragmentManager().getBackStackEntryCount() == 0 && stepView.isCodeShown()) {
            Animation exit = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            exit.setDuration(300);
            exit.setAnimationListener(new StepViewExitListener(this));
            stepView.startAnimation(exit);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the countdown and cancels a pending captcha refresh, so neither runs after the
        // screen is gone.
        stepView.resendButton.release();
        captchaPanel.removeCallbacks(captchaPanel.refreshRunnable);
        super.onDestroy();
    }
}
