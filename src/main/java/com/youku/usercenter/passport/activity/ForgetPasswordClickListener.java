/*
 * Click handler for a PassportDialog in LoginActivity that dismisses the dialog and opens the
 * configured forget-password URL, titled with the reset-password string.
 */
package com.youku.usercenter.passport.activity;

import android.view.View;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.c.PassportDialog;

class ForgetPasswordClickListener implements View.OnClickListener {
    final LoginActivity activity;
    final PassportDialog dialog;

    ForgetPasswordClickListener(LoginActivity activity, PassportDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before openUrl, so it does not remain over the page that opens.
        dialog.dismiss();
        activity.openUrl(
                PassportManager.getInstance().getConfig().mForgetPasswordUrl,
                activity.getResources().getString(R.string.passport_reset_password),
                false);
    }
}
