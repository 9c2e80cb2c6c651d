/*
 * Click handler for the help dialog's close button: it dismisses the fragment's alert dialog,
 * clears the reference and records the close click.
 */
package com.youku.usercenter.passport.fragment;

import android.view.View;

import com.youku.usercenter.passport.d.PassportTracker;

class AlertCloseListener implements View.OnClickListener {

    final SecurityDeviceFragment fragment;

    AlertCloseListener(SecurityDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.alertDialog.dismiss();
        // Clearing the field lets ServiceLinkSpan's null check skip dismissing a dialog that is
        // already gone.
        fragment.alertDialog = null;
        PassportTracker.sendControlClick("page_passportidentfication",
                "YKVerifyIdentityQACloseClick",
                "a2h21.8281902.7.1");
    }
}
