/*
 * Shows a screen that offers to bind a third-party login to a mobile number supplied by the
 * server, displayed masked. The arguments read in onAttach feed initView and the bind request.
 * Tapping bind starts an SNSLoginBind call, and its BindCallback either finishes the activity or,
 * through BindResultRunnable, calls showError. Cancel and back both open a give-up dialog whose
 * listeners either keep the screen or close it. The other-mobile link pushes BindMobileFragment2
 * with the same key and login type.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.data.SNSLoginBindData;
import com.youku.usercenter.passport.c.PassportDialog;
import com.youku.usercenter.passport.d.PassportTracker;
import com.youku.usercenter.passport.util.DeviceInfo2;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.util.ToastUtils;
import com.youku.usercenter.passport.view.LoadingButton;

public class BindMobileFragment extends BaseFragment implements View.OnClickListener{
	
	private TextView mobileView;
	private TextView otherMobileView;
	/**
	 * Package-visible so that BindResultRunnable can stop its loading state after a failed bind.
	 */
	LoadingButton bindButton;
	private TextView cancelView;
	private String key;
	private String mobile;
	private String maskMobile;
	private String region;
	/**
	 * Package-visible so that BindCallback can save it to the login history on success; it stays
	 * null when the argument is absent.
	 */
	String loginType;

	
	@Override
	protected void initView() {
		
		View backImage = rootView.findViewById(R.id.passport_titlebar_left_image);
		backImage.setVisibility(View.GONE);
		cancelView = (TextView) rootView.findViewById(R.id.passport_titlebar_left);
		cancelView.setVisibility(View.VISIBLE);
		cancelView.setText(R.string.passport_cancel);
		cancelView.setOnClickListener(this);

		
		TextView titleView = (TextView) rootView.findViewById(R.id.passport_titlebar_title);
		titleView.setText(R.string.passport_bind_mobile);
		
		
		View rightView = rootView.findViewById(R.id.passport_titlebar_right);
		rightView.setVisibility(View.GONE);
		
		
		
		
		mobileView = (TextView) rootView.findViewById(R.id.passport_bind_mobile);
		mobileView.setText(maskMobile);
		
		bindButton = (LoadingButton)rootView.findViewById(R.id.passport_button);
		bindButton.setDefaultText(getString(R.string.passport_login_and_bind));
		bindButton.setOnClickListener(this);
		
		
		otherMobileView = (TextView) rootView.findViewById(R.id.passport_bind_other_mobile);
		otherMobileView.setOnClickListener(this);
		
		// Tints the button background with the theme's main color. Any failure, for example the
		// drawable not being a GradientDrawable, is logged and the default background is kept.
		PassportConfig.PassportTheme theme = PassportManager.getInstance().getConfig().mTheme;
		try{
			GradientDrawable background = (GradientDrawable) getResources().getDrawable(R.drawable.passport_button_bg);
			background.setColor(theme.getMainColor());
			bindButton.setBackgroundDrawable(DeviceInfo2.createStateListDrawable(background));
		}
		catch(Exception e){
			LogUtils.logException(e);
		}
	}

	@Override
	public void close() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.animator.passport_slide_in_right, R.animator.passport_slide_out_right, R.animator.passport_slide_in_right, R.animator.passport_slide_out_right);
		transaction.remove(BindMobileFragment.this);
		transaction.commit();
	}
	
	/**
	 * Back never closes the screen directly; the user has to confirm in the give-up dialog.
	 */
	@Override
	public void onBack() {
		showGiveUpDialog();
	}
	
	public void showGiveUpDialog() {

		PassportDialog dialog = new PassportDialog(getActivity());
		dialog.setOkText(getResources().getString(R.string.passport_bind_no_giveup));
		dialog.setCancelText(getResources().getString(R.string.passport_bind_giveup));
		dialog.setMessage(getResources().getString(R.string.passport_bind_cancel_message));
		// The OK button keeps the user on the binding screen, and the cancel button gives up and
		// closes the fragment.
		dialog.setOkListener(new NotGiveUpListener(this, dialog));
		dialog.setCancelListener(new GiveUpListener(this, dialog));
		dialog.show();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle arguments = getArguments();
		// key, mobile and maskMobile are required, and if any is missing the fragment removes
		// itself at once. region and login_type are optional and may stay null.
		if(null==arguments||TextUtils.isEmpty(arguments.getString("key"))||TextUtils.isEmpty(arguments.getString("mobile"))||TextUtils.isEmpty(arguments.getString("maskMobile"))){
			LogUtils.log("arguments not enough from server");
			close();
			return;
		}
		this.key = arguments.getString("key");
		this.mobile = arguments.getString("mobile");
		this.maskMobile = arguments.getString("maskMobile");
		this.region = arguments.getString("region");
		this.loginType = arguments.getString("login_type");
	}

	@Override
	public void onClick(View v) {
		if(v==cancelView){
			showGiveUpDialog();
			PassportTracker.sendControlClick("page_thirdpartloginrecommendbind", "YKRecommendCancelClick", "a2h21.8281907.3.1");
		}
		else if(v == bindButton){
			// The loading flag blocks a second request while one is in flight; the click is still
			// tracked either way.
			if(!bindButton.isLoading()){
				bindMobile();
			}
			PassportTracker.sendControlClick("page_thirdpartloginrecommendbind", "YKRecommendLoginBindButtonClick", "a2h21.8281907.1.1");
		}
		else if(v==otherMobileView){
			openOtherMobile();
			PassportTracker.sendControlClick("page_thirdpartloginrecommendbind", "YKRecommendAnotherPhoneClick", "a2h21.8281907.2.1");
		}
	}
	
	private void openOtherMobile(){
		FragmentManager fragmentManager = getFragmentManager();
		// The tag lookup keeps repeated taps from stacking a second copy. addToBackStack lets back
		// return to this screen.
		Fragment mobileCheckFragment = fragmentManager.findFragmentByTag(BindMobileFragment2.class.getSimpleName());
		if(mobileCheckFragment == null){
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			mobileCheckFragment = new BindMobileFragment2();
			Bundle arguments = new Bundle();
			arguments.putString("key", key);
			arguments.putString("login_type", loginType);
			mobileCheckFragment.setArguments(arguments);
			transaction.setCustomAnimations(R.animator.passport_slide_in_right, R.animator.passport_slide_out_right, R.animator.passport_slide_in_right, R.animator.passport_slide_out_right);
			transaction.add(R.id.passport_root, mobileCheckFragment, BindMobileFragment2.class.getSimpleName());
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}
	
	private void bindMobile(){
		// Loading starts before the request so that further taps are ignored until
		// BindResultRunnable stops it or the activity finishes.
		bindButton.startLoading();
		SNSLoginBindData bindData = new SNSLoginBindData();
		bindData.mTuserInfoKey = key;
		bindData.mMobile = mobile;
		bindData.mRegion = region;
		bindData.mBindNewMobile = false;
		// Sends the key, mobile and region received in the arguments.
		PassportManager.getInstance().SNSLoginBind(new BindCallback(this), bindData);
		
		
	}
	
	// these result codes are shown in a dialog, all others as a toast
	void showError(int code, String message){
		if(code == 307 || code == 313 || code == 590 || code == 644 
		|| code == 502){
			// For example, code 313 opens a dialog with a single acknowledge button, while code
			// 500 falls through to a toast. The dialog is skipped if the activity is already
			// finishing.
			if(!getActivity().isFinishing()){
				PassportDialog dialog = new PassportDialog(getActivity());
				dialog.setButtonsVisible(true);
				dialog.setOkText(getResources().getString(R.string.passport_dialog_known));
				dialog.setMessage(message);
				dialog.setOkListener(new DismissListener(this, dialog));
				dialog.show();
			}
		}
		else{
			ToastUtils.showToast(getActivity(), message);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflateView(inflater, container, R.layout.passport_bind_mobile);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reports a page view on every resume.
		PassportTracker.trackPage(getActivity(), "page_thirdpartloginrecommendbind", "a2h21.8281907", null);
	}
}
