/*
 * Shows short toasts with an icon for done, warning or error, built from a custom layout on the
 * application context. String-resource overloads resolve the text and pass to one private builder,
 * which first cancels the toast still held from the previous call so messages replace instead of
 * queue. The plain system toasts bypass that held reference.
 */
package com.youku.app.wanju.widget.dialog;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;

public class ToastUtil {
	/**
	 * Only the most recent custom toast is kept; release() cancels it.
	 */
	private static Toast toast;

	public static void showToast(String tvString) {
		showToast(tvString, R.drawable.notice_ic_done);
	}

	public static void showToast(int tvString) {
		showToast(YoukuApplication.getInstance().getString(tvString),
				R.drawable.notice_ic_done);
	}

	public static void showWarning(String tvString) {
		showToast(tvString, R.drawable.notice_ic_warning);
	}

	public static void showWarning(int tvString) {
		showToast(YoukuApplication.getInstance().getString(tvString),
				R.drawable.notice_ic_warning);
	}

	public static void showError(String tvString) {
		showToast(tvString, R.drawable.notice_ic_error);
	}

	public static void showError(int tvString) {
		showToast(YoukuApplication.getInstance().getString(tvString),
				R.drawable.notice_ic_error);
	}

	/**
	 * Lets callers pair a string resource with any icon drawable, not just the three preset ones.
	 */
	public static void showToast(int tvString, int drawable) {
		showToast(YoukuApplication.getInstance().getString(tvString), drawable);
	}

	/**
	 * Cancelling first means a fast series of calls shows only the last message.
	 */
	private static void showToast(String tvString, int drawable) {
		release();
		View layout = LayoutInflater.from(YoukuApplication.getInstance())
				.inflate(R.layout.page_toast_layout, null);
		View toast_lin = layout.findViewById(R.id.toast_lin);
		// Alpha is out of 255, so 200 leaves the background slightly see-through.
		toast_lin.getBackground().setAlpha(200);
		TextView text = (TextView) layout.findViewById(R.id.toast_text);
		ImageView mImageView = (ImageView) layout.findViewById(R.id.toast_img);
		// Concatenating with "" means a null message shows as the text "null" instead of failing.
		text.setText("" + tvString);
		mImageView.setImageResource(drawable);
		toast = new Toast(YoukuApplication.getInstance());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Simple toasts are not stored, so release() cannot cancel them.
	 */
	public static void showSimpleToast(String tips){
		Toast.makeText(YoukuApplication.getInstance(), tips, Toast.LENGTH_SHORT).show();
	}

	public static void showSimpleToast(int tipRes){
		Toast.makeText(YoukuApplication.getInstance(), tipRes, Toast.LENGTH_SHORT).show();
	}

	public static void release() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
