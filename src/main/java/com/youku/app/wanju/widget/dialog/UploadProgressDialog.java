/*
 * Untitled dialog showing upload progress as a percentage; its content width is 80% of the screen.
 * The context must be an Activity, since it is cast to one to read the display width. setProgress
 * only updates the text.
 */
package com.youku.app.wanju.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.app.wanju.R;

public class UploadProgressDialog extends Dialog {

	private Context mContext;
	private TextView mTxtProgress;

	public UploadProgressDialog(Context context) {
		super(context, R.style.dialog_style);
		mContext = context;
		init();
	}

	public UploadProgressDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}

	/**
	 * The title feature is requested before setContentView, which the platform requires.
	 */
	private void init() {
		View contentView = View.inflate(getContext(),
				R.layout.dialog_upload_progress, null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mTxtProgress = (TextView) contentView.findViewById(R.id.txt_progress);
		// The width is 80% of the display: on a 1080-pixel-wide screen the content is 864 pixels
		// wide.
		setContentView(
				contentView,
				new LinearLayout.LayoutParams(
						(int) (((Activity) mContext).getWindowManager()
								.getDefaultDisplay().getWidth() * 0.8F),
						LinearLayout.LayoutParams.WRAP_CONTENT));

	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Formats the value as-is with a percent sign, so 45 shows "45%"; values are not clamped to
	 * 0–100.
	 */
	public void setProgress(int progress) {
		mTxtProgress.setText("" + progress + "%");
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
