/*
 * On each global layout of the dialog's message view, rewraps a plain, non-spannable message to
 * the view's current width. The text is set only when the wrapped result is non-empty and differs
 * from the raw message.
 */
package com.youku.usercenter.passport.c;

import android.text.TextUtils;
import android.view.ViewTreeObserver;

class MessageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final PassportDialog dialog;

	MessageLayoutListener(PassportDialog d) {
		dialog = d;
	}

	@Override
	public void onGlobalLayout() {
		if (!dialog.isSpannable) {
			String wrap = dialog.wrapText(dialog.messageView);
			if (!TextUtils.isEmpty(wrap) && !wrap.equals(dialog.rawMessage)) {
				dialog.messageView.setText(wrap);
			}
		}
	}

}
