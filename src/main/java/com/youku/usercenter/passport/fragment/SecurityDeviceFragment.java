/*
 * Verifies the current device by an SMS code sent to a phone number that the caller passes in the
 * fragment arguments. onAttach reads and checks those arguments, and initViews wires up the views.
 * Tapping "get code" starts a countdown and calls sendSMS with SmsCallback2. Tapping next sends a
 * VerifyDeviceData through verifyDevice with VerifyDeviceCallback. Errors come back through
 * showError, which runs an ErrorDialogTask on the UI thread. The help link opens a dialog with two
 * clickable spans: one opens the online service page in a WebViewFragment and the other dials the
 * service phone. The package-private fields are shared state that these helper classes read and
 * change.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.data.SMSData;
import com.youku.usercenter.passport.data.VerifyDeviceData;
import com.youku.usercenter.passport.c.PassportDialog;
import com.youku.usercenter.passport.d.PassportTracker;
import com.youku.usercenter.passport.util.DeviceInfo2;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.view.CountingText;
import com.youku.usercenter.passport.view.LoadingButton;

public class SecurityDeviceFragment extends BaseFragment implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener {

    /**
     * Package-private so the callbacks can stop the loading state and reset the countdown.
     */
    LoadingButton nextButton;
    CountingText getSmsButton;
    private TextView titleView;

    private EditText smsCodeInput;

    /**
     * These are filled from the arguments in onAttach. region and passport are not checked there,
     * so they may be null.
     */
    private String region;
    private String mobile;
    private String maskMobile;
    private String ytid;
    private String passport;
    /**
     * Holds the help dialog only while it is open. AlertCloseListener sets it back to null.
     */
    PassportDialog alertDialog;
    /**
     * Read by VerifyDeviceCallback after a successful verification and saved to the login history.
     */
    String loginType;

    private ImageView backImage;
    private TextView problemLink;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.passport_security_device);
    }

    @Override
    public void onResume() {
        super.onResume();
        PassportTracker.trackPage(getActivity(), "page_passportidentfication",
                "a2h21.8281902", null);
    }

    @Override
    protected void initViews() {
        // In the title bar only the back image stays visible; the left and right title views are
        // hidden.
        backImage = (ImageView) rootView
                .findViewById(R.id.passport_titlebar_left_image);
        backImage.setImageResource(R.drawable.passport_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        rootView.findViewById(R.id.passport_titlebar_left).setVisibility(View.GONE);
        rootView.findViewById(R.id.passport_titlebar_right).setVisibility(
                View.GONE);
        titleView = (TextView) rootView
                .findViewById(R.id.passport_titlebar_title);
        titleView.setText(R.string.passport_security_device_title);

        TextView smsNumber = (TextView) rootView
                .findViewById(R.id.passport_sms_number);
        // This relies on onAttach having already set maskMobile. If the arguments were incomplete,
        // the text shows "null".
        smsNumber.setText(getResources().getString(R.string.passport_phone) +
                " " + maskMobile + " " + getResources().getString(R.string.passport_security_device_title));

        smsCodeInput = (EditText) rootView
                .findViewById(R.id.passport_sms_code);
        smsCodeInput.setOnClickListener(this);
        smsCodeInput.setOnFocusChangeListener(this);
        smsCodeInput.setHint(R.string.passport_hint_sms_register);
        smsCodeInput.addTextChangedListener(this);

        getSmsButton = (CountingText) rootView
                .findViewById(R.id.passport_get_sms);
        getSmsButton.setDefaultText(getResources().getString(R.string.passport_get_sms_register));
        getSmsButton.setOnClickListener(this);
        // Puts the countdown view back to its default text before any request has been made.
        getSmsButton.reset();

        nextButton = (LoadingButton) rootView
                .findViewById(R.id.passport_button);
        nextButton.setDefaultText(getString(R.string.passport_next));
        nextButton.setOnClickListener(this);

        problemLink = (TextView) rootView.findViewById(R.id.passport_with_problem);
        problemLink.setOnClickListener(this);

        PassportConfig.PassportTheme theme = PassportManager.getInstance().getConfig().mTheme;
        // Tints the button background with the theme's main color. If this fails, for example
        // because the drawable is not a GradientDrawable, the error is logged and the default
        // background stays.
        try {
            GradientDrawable drawable = (GradientDrawable) getResources()
                    .getDrawable(R.drawable.passport_button_bg);
            drawable.setColor(theme.getMainColor());
            nextButton.setBackgroundDrawable(DeviceInfo2.createButtonBackground(drawable));
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Next starts disabled and becomes enabled only after afterTextChanged sees a non-empty
        // code.
        setNextButtonEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v == backImage) {
            closeFragment();
            PassportTracker.sendControlClick("page_passportidentfication",
                    "YKVerifyIdentityReturnClick",
                    "a2h21.8281902.8.1");
        } else if (v == getSmsButton) {
            requestSmsCode();
            PassportTracker.sendControlClick("page_passportidentfication",
                    "YKVerifyIdentitySendCodeClick",
                    "a2h21.8281902.2.1");
        } else if (v == nextButton) {
            // While a verification is in progress further taps send no request, but the click is
            // still tracked.
            if (!nextButton.isLoading()) {
                verifyDevice2();
            }
            PassportTracker.sendControlClick("page_passportidentfication",
                    "YKVerifyIdentityNextStepButtonClick",
                    "a2h21.8281902.3.1");
        } else if (v == problemLink) {
            showSecurityDeviceAlert();
            PassportTracker.sendControlClick("page_passportidentfication",
                    "YKVerifyIdentityQAClick",
                    "a2h21.8281902.4.1");
        } else if (v == smsCodeInput) {
            PassportTracker.sendControlClick("page_passportidentfication",
                    "YKVerifyIdentityCodeInputFrameClick",
                    "a2h21.8281902.1.1");
        }
    }

    private void requestSmsCode() {
        // Taps during the countdown are ignored. The countdown starts before the request, so taps
        // while the request is pending are blocked too. SmsCallback2 resets the countdown on
        // failure.
        if (!getSmsButton.isCounting()) {
            SMSData smsData = new SMSData();
            smsData.mRequestType = "verify_device";
            smsData.mMobile = mobile;
            smsData.mRegion = region;

            getSmsButton.startCounting();
            PassportManager.getInstance().sendSMS(new SmsCallback2(this), smsData);
        }
    }

    @Override
    public void goBack() {
        closeFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        // mobile, maskMobile and ytid must be non-empty; region, passport and login_type are
        // optional. If any required value is missing, the fragment closes and every field stays
        // null.
        if (args == null || TextUtils.isEmpty(args.getString("mobile")) ||
                TextUtils.isEmpty(args.getString("maskMobile")) ||
                TextUtils.isEmpty(args.getString("ytid"))) {
            LogUtils.logError("arguments not enough from server");
            closeFragment();
        } else {
            mobile = args.getString("mobile");
            region = args.getString("region");
            maskMobile = args.getString("maskMobile");
            ytid = args.getString("ytid");
            passport = args.getString("passport");
            loginType = args.getString("login_type");
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown view before the view hierarchy is torn down.
        getSmsButton.release();
        super.onDestroyView();
    }

    private boolean isSmsCodeEntered() {
        return !TextUtils.isEmpty(smsCodeInput.getText().toString());
    }

    /**
     * Keeps the RGB of the current text color and changes only the alpha: 255 when enabled and 154
     * when disabled. For example, 0xFF3366CC becomes 0x9A3366CC when disabled.
     */
    private void setNextButtonEnabled(boolean enabled) {
        if (enabled) {
            nextButton.setEnabled(true);
            int color = nextButton.getCurrentTextColor();
            nextButton.setTextColor(Color.argb(0xff, Color.red(color), Color.green(color), Color.blue(color)));
        } else {
            nextButton.setEnabled(false);
            int color = nextButton.getCurrentTextColor();
            nextButton.setTextColor(Color.argb(154, Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    private void updateNextButtonState() {
        // The button changes only when its state and the input disagree, so calling this again
        // with the same text does nothing.
        if (nextButton.isEnabled() && !isSmsCodeEntered()) {
            setNextButtonEnabled(false);
        } else if (!nextButton.isEnabled() && isSmsCodeEntered()) {
            setNextButtonEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        updateNextButtonState();
        // the code is cut to at most 6 characters
        String smsCode = smsCodeInput.getText().toString();
        // setText fires afterTextChanged again, but with six characters this block is skipped, so
        // there is no loop. For example, pasting "12345678" leaves "123456" with the cursor at the
        // end.
        if (smsCode != null && smsCode.length() > 6) {
            smsCode = smsCode.substring(0, 6);
            smsCodeInput.setText(smsCode);
            smsCodeInput.setSelection(smsCode.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
            int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    private void verifyDevice2() {
        // startLoading makes onClick ignore next taps until VerifyDeviceFailureTask stops the
        // loading state or a success finishes the activity.
        nextButton.startLoading();
        VerifyDeviceData verifyData = new VerifyDeviceData();
        verifyData.mPassport = passport;
        verifyData.mMobile = mobile;
        verifyData.mRegion = region;
        verifyData.mMobileCode = smsCodeInput.getText().toString();
        verifyData.mYtid = ytid;
        // The code is sent exactly as typed, trimmed to at most six characters by
        // afterTextChanged.
        PassportManager.getInstance().verifyDevice(new VerifyDeviceCallback(this), verifyData);
    }

    void showError(int errorCode, String message) {
        // runOnUiThread runs the task at once on the UI thread, or posts it there when called from
        // another thread.
        getActivity().runOnUiThread(new ErrorDialogTask(this, errorCode, message));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus on the code input records the same event as tapping it.
        if (v == smsCodeInput && hasFocus) {
            PassportTracker.sendControlClick("page_passportidentfication",
                    "YKVerifyIdentityCodeInputFrameClick",
                    "a2h21.8281902.1.1");
        }
    }

    private void showSecurityDeviceAlert() {
        // A new dialog is built on each tap and kept in alertDialog so that the spans and the
        // close listener can dismiss it.
        alertDialog = new PassportDialog(getActivity());
        alertDialog.setButtonsVisible(true);
        alertDialog.setOkText(getResources().getString(R.string.passport_dialog_known));
        alertDialog.setTitle(getResources().getString(R.string.passport_security_device_alert_title));

        PassportConfig config = PassportManager.getInstance().getConfig();
        // The online span opens the configured service URL in a WebViewFragment, using the label
        // as the page title.
        SecurityDeviceFragment.ServiceLinkSpan onlineLinkSpan = new ServiceLinkSpan(config.mOnlineService,
                getResources().getString(R.string.passport_online_service));
        // The three-argument constructor with true makes this span dial the plain service number
        // instead of opening a page.
        SecurityDeviceFragment.ServiceLinkSpan phoneLinkSpan = new ServiceLinkSpan(
                getResources().getString(R.string.passport_service_phone_pure),
                getResources().getString(R.string.passport_service_phone), true);

        String message = getResources()
                .getString(R.string.passport_security_device_alert_msg);
        SpannableString spannable = new SpannableString(message);
        // the links sit at fixed offsets from the end of the message
        spannable.setSpan(onlineLinkSpan,
                message.length() - 4,
                message.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(phoneLinkSpan,
                message.length() - 20,
                message.length() - 8,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        alertDialog.setSpannableMessage(spannable);

        // This replaces the OK text set a few lines above, so the button shows the close label.
        alertDialog.setOkText(getResources().getString(R.string.passport_security_device_alert_close));
        alertDialog.setOkListener(new AlertCloseListener(this));
        alertDialog.show();
    }

    /**
     * A non-static inner class, so it can reach the fragment's alertDialog, resources and
     * openWebPage.
     */
    private class ServiceLinkSpan extends ClickableSpan {

        private String target;
        private String label;
        private boolean callService;

        public ServiceLinkSpan(String target, String label) {
            super();
            this.target = target;
            this.label = label;
        }

        public ServiceLinkSpan(String target, String label, boolean call) {
            this.target = target;
            this.label = label;
            this.callService = call;
        }

        @Override
        public void onClick(View widget) {
            // The null check is needed because AlertCloseListener clears alertDialog when the
            // dialog is closed.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            if (callService) {
                try {
                    // An ACTION_VIEW intent with a tel: URI opens the dialer with the number
                    // filled in. If no app can handle it, the exception is logged and only the
                    // tracking call still runs.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("tel:" + target));
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                PassportTracker.sendControlClick("page_passportidentfication",
                        "YKVerifyIdentityQACallServiceClick",
                        "a2h21.8281902.5.1");
            } else {
                // An empty target opens nothing, because openWebPage ignores empty URLs.
                openWebPage(target, label);
                PassportTracker.sendControlClick("page_passportidentfication",
                        "YKVerifyIdentityQAConnectServiceClick",
                        "a2h21.8281902.6.1");
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the default link color and underline are not applied; only
            // the configured color is used, with no shadow.
            ds.setColor(getResources().getColor(R.color.passport_online_service_color));
            ds.clearShadowLayer();
        }
    }

    /**
     * 在 WebViewFragment 中打开网页
     *
     * @param url
     */
    private void openWebPage(String url, String title) {
        // A null or empty url does nothing.
        if (!TextUtils.isEmpty(url)) {
            FragmentTransaction t = getFragmentManager().beginTransaction();
            WebViewFragment f = new WebViewFragment();
            t.setCustomAnimations(R.animator.passport_slide_in_right,
                    R.animator.passport_slide_out_right,
                    R.animator.passport_slide_in_right,
                    R.animator.passport_slide_out_right);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title", title);
            f.setArguments(bundle);
            // The page is added on top of passport_root with a back-stack entry, so pressing back
            // removes it and shows this screen again.
            t.add(R.id.passport_root, f);
            t.addToBackStack(null);
            t.commit();
        }
    }
}
