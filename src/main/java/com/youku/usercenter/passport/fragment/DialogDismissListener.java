/*
 * Dismisses the PassportDialog it was built with. ErrorDialogTask sets it as the dialog's OK
 * action.
 */
package com.youku.usercenter.passport.fragment;

import android.view.View;

import com.youku.usercenter.passport.c.PassportDialog;

class DialogDismissListener implements View.OnClickListener {

    final ErrorDialogTask task;
    final PassportDialog dialog;

    DialogDismissListener(ErrorDialogTask task, PassportDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
