/*
 * Screen for binding a new mobile number: the user picks a region, enters a phone number, requests
 * an SMS code and submits number and code together with the bind key from the arguments. One text
 * watcher on both fields caps their length and enables the submit button only when both are
 * filled. The region list fragment reports back through onRegionSelected. SMS and bind requests go
 * through PassportManager with SmsCallback and BindMobileCallback, which call back into the
 * package-private smsButton, loginButton, loginType and showError. The cancel button and the clear
 * action on the phone field both open the give-up dialog.
 */
package com.youku.usercenter.passport.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.c.PassportDialog;
import com.youku.usercenter.passport.d.PassportTracker;
import com.youku.usercenter.passport.data.SMSData;
import com.youku.usercenter.passport.data.SNSLoginBindData;
import com.youku.usercenter.passport.util.DeviceInfo2;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.util.ToastUtils;
import com.youku.usercenter.passport.view.ClearableEditText;
import com.youku.usercenter.passport.view.CountingText;
import com.youku.usercenter.passport.view.LoadingButton;

public class BindMobileFragment2 extends BaseFragment implements Animator.AnimatorListener, TextWatcher,
        View.OnClickListener, View.OnFocusChangeListener, RegionListFragment.RegionSelectListener,
        ClearableEditText.ClearableEditTextListener {

    private TextView cancelButton;
    private View regionView;
    private TextView regionDesc;
    private TextView regionCodeText;
    private ClearableEditText phoneInput;
    private EditText smsCodeInput;
    /**
     * Package-private so SmsCallback can reset the countdown when sending fails.
     */
    CountingText smsButton;
    /**
     * Package-private so ShowErrorRunnable can stop the loading state after a failed request.
     */
    LoadingButton loginButton;
    /**
     * Only regionCode is read when building requests; it starts as "CN" with no name or dial code
     * and is replaced by whatever the region list returns.
     */
    private RegionListFragment.RegionInfo selectedRegion;
    /**
     * Set from the required "key" argument; onAttach closes the screen instead when it is missing
     * or empty.
     */
    private String bindKey;
    String loginType;

    /**
     * Posts the error display to the UI thread through ShowErrorRunnable, which also stops the
     * button's loading state; getActivity must not be null when this is called.
     */
    void showError(int resultCode, String resultMsg) {
        getActivity().runOnUiThread(new ShowErrorRunnable(this, resultCode, resultMsg));
    }

    /**
     * Only the alpha of the current text color changes while its RGB is kept: 255 when enabled and
     * 154 (about 60 percent) when disabled, so repeated calls with the same value leave the color
     * as it is.
     */
    private void setLoginButtonEnabled(boolean enabled) {
        if (enabled) {
            loginButton.setEnabled(true);
            int color = loginButton.getCurrentTextColor();
            loginButton.setTextColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
        } else {
            loginButton.setEnabled(false);
            int color = loginButton.getCurrentTextColor();
            loginButton.setTextColor(Color.argb(154, Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    /**
     * Toggles only when the button state disagrees with the inputs, e.g. an enabled button with an
     * empty code field becomes disabled; matching states are left alone.
     */
    private void refreshButtonState() {
        if (loginButton.isEnabled() && !isInputValid()) {
            setLoginButtonEnabled(false);
        } else if (!loginButton.isEnabled() && isInputValid()) {
            setLoginButtonEnabled(true);
        }
    }

    /**
     * Checks only that both fields are non-empty; the number format is checked by
     * DeviceInfo2.checkMobile before an SMS is sent, not here.
     */
    private boolean isInputValid() {
        String mobile = phoneInput.getText().toString();
        String smsCode = smsCodeInput.getText().toString();
        return !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(smsCode);
    }

    /**
     * onClick calls this only while the button is not loading, so a second tap during a request
     * sends nothing; loading ends in ShowErrorRunnable on failure or with the activity finishing
     * on success.
     */
    private void submitBind() {
        loginButton.startLoading();
        final SNSLoginBindData loginData = new SNSLoginBindData();
        loginData.mTuserInfoKey = bindKey;
        loginData.mMobile = phoneInput.getText().toString();
        loginData.mBindNewMobile = true;
        loginData.mRegion = selectedRegion.regionCode;
        loginData.mMobileCode = smsCodeInput.getText().toString();
        PassportManager.getInstance().SNSLoginBind(new BindMobileCallback(this), loginData);
    }

    /**
     * The running countdown doubles as a send lock: while it counts, taps send nothing.
     */
    private void sendSms() {
        if (smsButton.isCounting()) {
            return;
        }
        SMSData sms = new SMSData();
        sms.mRequestType = "add_mobile";
        sms.mMobile = phoneInput.getText().toString();
        sms.mRegion = selectedRegion.regionCode;
        // Counting starts before the request so a quick second tap is already blocked; SmsCallback
        // resets it if sending fails.
        smsButton.startCounting();
        PassportManager.getInstance().sendSMS(new SmsCallback(this), sms);
    }

    /**
     * Focus is cleared and the keyboard hidden so neither stays over the list as it slides in.
     */
    private void openRegionList() {
        phoneInput.clearFocus();
        smsCodeInput.clearFocus();
        ToastUtils.hideSoftInput(getActivity());

        FragmentManager fm = getFragmentManager();
        String tag = RegionListFragment.class.getSimpleName();
        // Adds the list only when none with this tag exists, so repeated taps don't stack copies;
        // the back-stack entry lets Back remove it with the same slide animations.
        if (fm.findFragmentByTag(tag) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            RegionListFragment fragment = new RegionListFragment();
            ft.setCustomAnimations(R.animator.passport_slide_in_right, R.animator.passport_slide_out_right,
                    R.animator.passport_slide_in_right, R.animator.passport_slide_out_right);
            ft.add(R.id.passport_root, fragment, tag);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    protected void initViews() {
        // The shared title bar is reconfigured: the left image is hidden in favour of a text
        // cancel button, and the right item is hidden.
        View left = rootView.findViewById(R.id.passport_titlebar_left_image);
        left.setVisibility(View.GONE);
        cancelButton = (TextView) rootView.findViewById(R.id.passport_titlebar_left);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.passport_cancel);
        cancelButton.setOnClickListener(this);

        TextView title = (TextView) rootView.findViewById(R.id.passport_titlebar_title);
        title.setText(R.string.passport_bind_mobile);

        View right = rootView.findViewById(R.id.passport_titlebar_right);
        right.setVisibility(View.GONE);

        regionView = rootView.findViewById(R.id.passport_region);
        regionView.setOnClickListener(this);
        regionDesc = (TextView) rootView.findViewById(R.id.passport_region_desc);
        regionCodeText = (TextView) rootView.findViewById(R.id.passport_region_code);

        phoneInput = (ClearableEditText) rootView.findViewById(R.id.passport_username);
        phoneInput.setListener(this);
        phoneInput.addTextChangedListener(this);

        smsCodeInput = (EditText) rootView.findViewById(R.id.passport_sms_code);
        // Clicks and focus on the code field are only reported to tracking.
        smsCodeInput.setOnClickListener(this);
        smsCodeInput.setOnFocusChangeListener(this);
        smsCodeInput.setHint(R.string.passport_hint_sms_register);
        smsCodeInput.addTextChangedListener(this);

        smsButton = (CountingText) rootView.findViewById(R.id.passport_get_sms);
        final String sendTxt = getResources().getString(R.string.passport_get_sms_register);
        smsButton.setDefaultText(sendTxt);
        smsButton.setOnClickListener(this);

        loginButton = (LoadingButton) rootView.findViewById(R.id.passport_button);
        loginButton.setDefaultText(getString(R.string.passport_login_and_bind));
        loginButton.setOnClickListener(this);

        // 默认中国
        selectedRegion = new RegionListFragment.RegionInfo();
        // Only the code is set, so the region labels keep their layout text until a region is
        // picked.
        selectedRegion.regionCode = "CN";

        final PassportConfig.PassportTheme theme = PassportManager.getInstance().getConfig().mTheme;
        // If the drawable is not a GradientDrawable or loading fails, the exception is logged and
        // the button keeps its layout background.
        try {
            GradientDrawable gd = (GradientDrawable) getResources().getDrawable(R.drawable.passport_button_bg);
            gd.setColor(theme.getMainColor());
            loginButton.setBackgroundDrawable(DeviceInfo2.createButtonBackground(gd));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Starts disabled because both fields are empty at this point.
        setLoginButtonEnabled(false);
    }

    @Override
    public void onEditFocusChanged(View view, boolean focus) {
        // Only the phone field is handled here; gaining and losing focus send different tracking
        // events.
        if (view.equals(phoneInput)) {
            if (focus) {
                PassportTracker.sendControlClick("page_thirdpartloginbind", "YKBindNewPhoneInputClearClick",
                        "a2h21.8281908.3.1");
            } else {
                PassportTracker.sendControlClick("page_thirdpartloginbind", "YKBindNewPhoneInputFrameClick",
                        "a2h21.8281908.2.1");
            }
        }
    }

    @Override
    public void onRegionSelected(RegionListFragment.RegionInfo region) {
        // The label views are null-checked, but the region is stored either way.
        if (regionDesc != null) {
            regionDesc.setText(region.name);
        }
        if (regionCodeText != null) {
            regionCodeText.setText(region.dialCode);
        }
        selectedRegion = region;
        // Both fields are cleared because a number and code typed for the previous region no
        // longer apply; the watcher then disables the submit button.
        smsCodeInput.setText("");
        phoneInput.setText("");
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for edits in either field, since the same watcher is registered on both.
        refreshButtonState();
        String str = phoneInput.getText().toString();
        // Caps the phone number at 11 characters: pasting 13 digits keeps the first 11 with the
        // cursor at the end. setText fires this watcher again, but that pass finds 11 characters
        // and stops.
        if (str.length() > 11) {
            str = str.substring(0, 11);
            phoneInput.setText(str);
            phoneInput.setSelection(str.length());
        }
        str = smsCodeInput.getText().toString();
        // Same cap for the SMS code at 6 characters, e.g. 8 pasted digits become the first 6.
        if (str != null && str.length() > 6) {
            str = str.substring(0, 6);
            smsCodeInput.setText(str);
            smsCodeInput.setSelection(str.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onClearClicked() {
        showGiveUpDialog();
    }

    /**
     * The OK button keeps the user on the form and the cancel button gives up and closes it; each
     * listener dismisses the dialog itself.
     */
    public void showGiveUpDialog() {
        PassportDialog dialog = new PassportDialog(getActivity());
        dialog.setOkText(getResources().getString(R.string.passport_bind_no_giveup));
        dialog.setCancelText(getResources().getString(R.string.passport_bind_giveup));
        dialog.setMessage(getResources().getString(R.string.passport_bind_cancel_message));
        dialog.setOkListener(new NoGiveUpClickListener(this, dialog));
        dialog.setCancelListener(new GiveUpClickListener(this, dialog));
        dialog.show();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Runs when any animation from onCreateAnimator ends, entering or leaving, and removes a
        // fragment tagged with BindMobileFragment's name if one is still present.
        FragmentManager fm = getFragmentManager();
        String tag = BindMobileFragment.class.getSimpleName();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        // Without a non-empty "key" there is nothing to bind, so the screen closes right away and
        // neither field is set.
        if (args == null || TextUtils.isEmpty(args.getString("key"))) {
            LogUtils.logError("arguments not enough from server");
            close();
            return;
        }
        bindKey = args.getString("key");
        // May be null; it is only passed to login history after a successful bind.
        loginType = args.getString("login_type");
    }

    @Override
    public void onClick(View view) {
        // Each branch sends its tracking event whether or not the action ran, e.g. a send-code tap
        // with a rejected number is still tracked.
        if (view == cancelButton) {
            showGiveUpDialog();
            PassportTracker.sendControlClick("page_thirdpartloginbind", "YKBindNewCancelClick", "a2h21.8281908.7.1");
        } else if (view == loginButton) {
            if (!loginButton.isLoading()) {
                submitBind();
            }
            PassportTracker.sendControlClick("page_thirdpartloginbind", "YKBindNewLoginBindButtonClick",
                    "a2h21.8281908.6.1");
        } else if (view == smsButton) {
            // The number is checked against the selected region first; when the check fails no SMS
            // request is made.
            boolean canClick = DeviceInfo2.checkMobile(getActivity(), phoneInput.getText().toString(), selectedRegion);
            if (canClick) {
                sendSms();
            }
            PassportTracker.sendControlClick("page_thirdpartloginbind", "YKBindNewSendCodeClick", "a2h21.8281908.4.1");
        } else if (view == regionView) {
            openRegionList();
            PassportTracker.sendControlClick("page_thirdpartloginbind", "YKBindNewPhoneRegionChoose",
                    "a2h21.8281908.1.1");
        } else if (view == smsCodeInput) {
            PassportTracker.sendControlClick("page_thirdpartloginbind", "YKBindNewCodeInputFrameClick",
                    "a2h21.8281908.5.1");
        }
    }
    
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // nextAnim is 0 when the transaction set no custom animation; returning null then, or when
        // loading throws, leaves the platform default.
        if (nextAnim != 0) {
            try {
                Animator animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
                if (animator != null) {
                    // Registering this fragment as listener is what makes onAnimationEnd run.
                    animator.addListener(this);
                    return animator;
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.passport_bind_new_mobile);
    }

    @Override
    public void onDestroyView() {
        smsButton.release();
        super.onDestroyView();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus is tracked, with the same event name as a click on the field.
        if (v == smsCodeInput && hasFocus) {
            PassportTracker.sendControlClick("page_thirdpartloginbind", "YKBindNewCodeInputFrameClick",
                    "a2h21.8281908.5.1");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // track页面
        PassportTracker.trackPage(getActivity(), "page_thirdpartloginbind", "a2h21.8281908", null);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
