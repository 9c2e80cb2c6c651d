/*
 * Receives the outcome of the mobile-binding request started by BindMobileFragment and routes it
 * back to that fragment. On success it toasts the server message, saves the fragment's login type
 * to the login history, and finishes the hosting activity with RESULT_OK. On failure it hands the
 * result to a BindResultRunnable.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;

import com.youku.usercenter.passport.LoginHistory;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.result.BindMobileResult;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.util.ToastUtils;

class BindCallback implements ICallback {
	final BindMobileFragment fragment;
	
	
	
	BindCallback(BindMobileFragment fragment) {
		super();
		this.fragment = fragment;
	}



	@Override
	public void onSuccess(Result result) {
		BindMobileResult bindResult = (BindMobileResult)result;
		onBindSuccess(bindResult);
	}
	
	public void onBindSuccess(BindMobileResult result){
		Activity activity = fragment.getActivity();
		ToastUtils.showToast(activity, result.getResultMsg());
		LoginHistory.getInstance(activity).saveLoginType(fragment.loginType);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}



	@Override
	public void onFailure(Result result) {
		BindMobileResult bindResult = (BindMobileResult)result;
		onBindFailure(bindResult);
	}
	
	public void onBindFailure(BindMobileResult result){
		// runOnUiThread makes sure the loading button and the error dialog or toast are updated on
		// the main thread.
		fragment.getActivity().runOnUiThread(new BindResultRunnable(this, result));
	}
}
