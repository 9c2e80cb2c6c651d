/*
 * OK handler for the register-guide dialog. It closes the dialog, switches the activity to SMS
 * login prefilled with the passport typed on the register screen, and records the click.
 */
package com.youku.usercenter.passport.activity;

import android.view.View;

import com.youku.usercenter.passport.c.PassportDialog;
import com.youku.usercenter.passport.d.PassportTracker;

class QuickSignInClickListener implements View.OnClickListener {

    final PassportDialog dialog;
    final ShowRegisterGuideRunnable parent;

    QuickSignInClickListener(final ShowRegisterGuideRunnable parent, final PassportDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // Reaches RegisterActivity through the guide runnable and its PassportExistCallback. The
        // passport is read from the input at click time.
        parent.registerCallback.activity.goToSmsLogin(parent.registerCallback.activity.passportInput.getPassport());
        PassportTracker.sendControlClick("page_regpassport", "YKRegisterGuideQuickSignInClick",
                "a2h21.8280573.6.1");
    }
}
