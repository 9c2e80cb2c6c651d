/*
 * Handles the give-up choice in the dialog from BindMobileFragment2.showGiveUpDialog: it dismisses
 * the dialog, closes the bind screen and then sends the give-up tracking event.
 */
package com.youku.usercenter.passport.fragment;

import android.view.View;

import com.youku.usercenter.passport.c.PassportDialog;
import com.youku.usercenter.passport.d.PassportTracker;

/**
 * 放弃
 * 
 */
class GiveUpClickListener implements View.OnClickListener {

    final BindMobileFragment2 fragment;
    final PassportDialog dialog;

    GiveUpClickListener(BindMobileFragment2 fragment, PassportDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        fragment.close();
        // 页面控件埋点
        PassportTracker.sendControlClick("page_thirdpartloginbind", "YKBindNewGiveUpClick", "a2h21.8281908.8.1");
    }

}
