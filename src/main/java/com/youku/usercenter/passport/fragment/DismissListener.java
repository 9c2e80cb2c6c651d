/*
 * Closes the error dialog from BindMobileFragment.showError when its acknowledge button is tapped.
 * The binding screen stays open so the user can try again.
 */
package com.youku.usercenter.passport.fragment;

import android.view.View;

import com.youku.usercenter.passport.c.PassportDialog;

class DismissListener implements View.OnClickListener {
	final BindMobileFragment fragment;
	final PassportDialog dialog;

	DismissListener(BindMobileFragment fragment, PassportDialog dialog) {
		super();
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
