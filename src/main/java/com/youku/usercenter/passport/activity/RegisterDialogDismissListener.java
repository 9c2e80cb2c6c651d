/*
 * Click handler for a RegisterActivity dialog that dismisses the given PassportDialog and takes no
 * other action on the activity.
 */
package com.youku.usercenter.passport.activity;

import android.view.View;

import com.youku.usercenter.passport.c.PassportDialog;

class RegisterDialogDismissListener implements View.OnClickListener {
    final RegisterActivity activity;
    final PassportDialog dialog;

    RegisterDialogDismissListener(RegisterActivity activity, PassportDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
