/*
 * Handles the single button of the error dialog built by ShowErrorRunnable: a click only dismisses
 * that dialog and leaves the bind screen open.
 */
package com.youku.usercenter.passport.fragment;

import android.view.View;

import com.youku.usercenter.passport.c.PassportDialog;

class ErrorDismissClickListener implements View.OnClickListener {

    final ShowErrorRunnable runnable;
    final PassportDialog dialog;

    ErrorDismissClickListener(ShowErrorRunnable runnable, PassportDialog dialog) {
        this.runnable = runnable;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
