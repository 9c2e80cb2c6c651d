/*
 * Shows an error from SecurityDeviceFragment.showError on the UI thread. Codes 307, 313, 502, 590
 * and 644 get a modal dialog with an acknowledge button; any other code gets a toast.
 */
package com.youku.usercenter.passport.fragment;

import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.c.PassportDialog;
import com.youku.usercenter.passport.util.ToastUtils;

class ErrorDialogTask implements Runnable {

    final SecurityDeviceFragment fragment;
    final int code;
    final String message;

    ErrorDialogTask(SecurityDeviceFragment f, int errorCode, String m) {
        this.fragment = f;
        this.code = errorCode;
        this.message = m;
    }

    @Override
    public void run() {
        switch (code) {
            case 307:
            case 313:
            case 502:
            case 590:
            case 644:
                // Nothing is shown at all while the activity is finishing, not even the toast
                // fallback. For example, code 313 arriving during finish shows no dialog and no
                // toast.
                if (!fragment.getActivity().isFinishing()) {
                    PassportDialog dialog = new PassportDialog(fragment.getActivity());
                    dialog.setButtonsVisible(true);
                    dialog.setOkText(fragment.getResources().getString(R.string.passport_dialog_known));
                    dialog.setMessage(message);

                    // The OK button only dismisses this dialog and leaves the rest of the screen
                    // as it was.
                    dialog.setOkListener(new DialogDismissListener(this, dialog));
                    dialog.show();
                }
                break;
            default:
                ToastUtils.showToast(fragment.getActivity(), message);
                break;
        }
    }

}
