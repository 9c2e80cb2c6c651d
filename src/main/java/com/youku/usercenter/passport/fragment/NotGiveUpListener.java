/*
 * Handles the keep-binding choice in the cancel dialog. It only dismisses the dialog and reports
 * the click, so the user stays on the binding screen with its state untouched.
 */
package com.youku.usercenter.passport.fragment;

import android.view.View;

import com.youku.usercenter.passport.c.PassportDialog;
import com.youku.usercenter.passport.d.PassportTracker;

class NotGiveUpListener implements View.OnClickListener {
	final BindMobileFragment fragment;
	final PassportDialog dialog;
	
	NotGiveUpListener(BindMobileFragment fragment, PassportDialog dialog) {
		super();
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		PassportTracker.sendControlClick("page_thirdpartloginrecommendbind", "YKRecommendNotGiveUpClick", "a2h21.8281907.5.1");
	}
}
