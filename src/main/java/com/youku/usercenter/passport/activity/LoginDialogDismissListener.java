/*
 * Click handler that dismisses the given PassportDialog and takes no other action; its onClick
 * does the same as LoginDialogCancelListener's.
 */
package com.youku.usercenter.passport.activity;

import android.view.View;

import com.youku.usercenter.passport.c.PassportDialog;

class LoginDialogDismissListener implements View.OnClickListener {
    final LoginActivity activity;
    final PassportDialog dialog;

    LoginDialogDismissListener(LoginActivity activity, PassportDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
