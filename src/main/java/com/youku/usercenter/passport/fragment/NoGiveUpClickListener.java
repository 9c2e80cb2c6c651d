/*
 * Handles the choice to stay in the give-up dialog: it only dismisses the dialog and sends
 * tracking, so the bind form and anything typed into it stay as they were.
 */
package com.youku.usercenter.passport.fragment;

import android.view.View;

import com.youku.usercenter.passport.c.PassportDialog;
import com.youku.usercenter.passport.d.PassportTracker;

/**
 * 不同意放弃
 * 
 */
class NoGiveUpClickListener implements View.OnClickListener {

    final BindMobileFragment2 fragment;
    final PassportDialog dialog;

    NoGiveUpClickListener(BindMobileFragment2 fragment, PassportDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // 页面控件埋点
        PassportTracker.sendControlClick("page_thirdpartloginbind", "YKBindNewNoGiveUpClick", "a2h21.8281908.9.1");
    }

}
