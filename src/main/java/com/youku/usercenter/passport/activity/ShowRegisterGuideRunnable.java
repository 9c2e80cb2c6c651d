/*
 * Builds and shows the dialog telling the user the passport already exists and offering SMS login.
 * Its OK button is wired to QuickSignInClickListener and its cancel button to CancelClickListener.
 * It also hides the soft keyboard and reports that the guide appeared.
 */
package com.youku.usercenter.passport.activity;

import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.c.PassportDialog;
import com.youku.usercenter.passport.d.PassportTracker;

class ShowRegisterGuideRunnable implements Runnable {

    final PassportExistCallback registerCallback;

    ShowRegisterGuideRunnable(PassportExistCallback registerCallback) {
        this.registerCallback = registerCallback;
    }

    @Override
    public void run() {
        // Skipped while the activity is finishing, because showing a dialog on a finishing
        // activity can fail with a window error.
        if (!registerCallback.activity.isFinishing()) {

            PassportDialog dialog = new PassportDialog(registerCallback.activity);
            dialog.setOkText(registerCallback.activity.getResources().getString(R.string.passport_dialog_sms_login));
            dialog.setMessage(registerCallback.activity.getResources().getString(R.string.passport_msg_passport_exist));
            // Both listeners receive this runnable and the dialog, so they can dismiss it and
            // reach the activity.
            dialog.setOkListener(new QuickSignInClickListener(ShowRegisterGuideRunnable.this, dialog));
            dialog.setCancelListener(new CancelClickListener(ShowRegisterGuideRunnable.this, dialog));
            dialog.show();
            registerCallback.activity.passportInput.hideSoftInput();

            PassportTracker.sendCustomClick("page_regpassport", "YKRegisterGuideAppear",
                    "a2h21.8280573.5.1");
        }
    }
}
