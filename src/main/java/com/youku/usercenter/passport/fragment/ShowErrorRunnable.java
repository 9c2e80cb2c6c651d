/*
 * Shows a failed request's message for BindMobileFragment2 on the UI thread, after stopping the
 * submit button's loading state. Result codes 644, 502, 307, 313 and 590 get a modal dialog with a
 * single acknowledge button; every other code gets a toast.
 */
package com.youku.usercenter.passport.fragment;

import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.c.PassportDialog;
import com.youku.usercenter.passport.util.ToastUtils;

class ShowErrorRunnable implements Runnable {

    final BindMobileFragment2 fragment;
    final int errorCode;
    final String message;

    ShowErrorRunnable(BindMobileFragment2 fragment, int errorCode, String message) {
        this.fragment = fragment;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public void run() {
        // Stopped for every failure routed here, SMS sends included, so the button is usable
        // again.
        fragment.loginButton.stopLoading();
        switch (errorCode) {
        case 644:
        case 502:
        case 307:
        case 313:
        case 590:
            // When the activity is finishing, no dialog is created and the message is dropped.
            if (!fragment.getActivity().isFinishing()) {
                PassportDialog dialog = new PassportDialog(fragment.getActivity());
                dialog.setButtonsVisible(true);
                String sureText = fragment.getResources().getString(R.string.passport_dialog_known);
                dialog.setOkText(sureText);
                dialog.setMessage(message);
                dialog.setOkListener(new ErrorDismissClickListener(this, dialog));
                dialog.show();
            }
            break;
        default:
            ToastUtils.showToast(fragment.getActivity(), message);
            break;
        }
    }

}
