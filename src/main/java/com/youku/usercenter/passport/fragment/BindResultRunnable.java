/*
 * Runs after a failed bind. It stops the fragment's loading button so that bind taps work again,
 * then passes the result code and message to showError, which chooses between a dialog and a
 * toast.
 */
package com.youku.usercenter.passport.fragment;

import com.youku.usercenter.passport.result.BindMobileResult;

class BindResultRunnable implements Runnable {
	final BindCallback callback;

	final BindMobileResult result;

	BindResultRunnable(BindCallback callback, BindMobileResult result) {
		super();
		this.callback = callback;
		this.result = result;
	}

	@Override
	public void run() {
		callback.fragment.bindButton.stopLoading();
		callback.fragment.showError(result.getResultCode(), result.getResultMsg());
	}
}
