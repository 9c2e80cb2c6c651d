/*
 * Cancel handler for the register-guide dialog built by ShowRegisterGuideRunnable. It closes the
 * dialog and reports the click, and leaves the registration screen as it was.
 */
package com.youku.usercenter.passport.activity;

import android.view.View;

import com.youku.usercenter.passport.c.PassportDialog;
import com.youku.usercenter.passport.d.PassportTracker;

class CancelClickListener implements View.OnClickListener {

    final PassportDialog dialog;
    final ShowRegisterGuideRunnable parent;

    CancelClickListener(final ShowRegisterGuideRunnable parent, final PassportDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();

        // Tracking is sent after the dialog is dismissed, and nothing else on the activity
        // changes.
        PassportTracker.sendControlClick("page_regpassport", "YKRegisterGuideCancelClick",
                "a2h21.8280573.7.1");
    }
}
