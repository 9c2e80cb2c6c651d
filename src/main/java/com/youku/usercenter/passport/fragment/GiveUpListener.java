/*
 * Handles the give-up choice in the cancel dialog. It dismisses the dialog, removes the binding
 * fragment through its close method without a back-stack entry, and reports the click to the
 * tracker.
 */
package com.youku.usercenter.passport.fragment;

import android.view.View;

import com.youku.usercenter.passport.c.PassportDialog;
import com.youku.usercenter.passport.d.PassportTracker;

class GiveUpListener implements View.OnClickListener {
	final BindMobileFragment fragment;
	final PassportDialog dialog;
	
	GiveUpListener(BindMobileFragment fragment, PassportDialog dialog) {
		super();
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		fragment.close();	
		PassportTracker.sendControlClick("page_thirdpartloginrecommendbind", "YKRecommendGiveUpClick", "a2h21.8281907.4.1");
	}
}
