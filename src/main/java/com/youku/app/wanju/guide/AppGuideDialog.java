/*
 * Shows a full-screen guide overlay when PreferenceManager says the guide should start, and marks
 * it as seen on a tap. The static show method is the entry point. It checks the preference, builds
 * the dialog with the guide style, attaches the caller's dismiss listener, shows the dialog and
 * then stretches its window. onCreate wires the overlay tap, which records the guide as viewed
 * through PreferenceManager and then dismisses the dialog.
 */
package com.youku.app.wanju.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.youku.app.wanju.R;
import com.youku.app.wanju.utils.PreferenceManager;

public class AppGuideDialog extends Dialog {

	private RelativeLayout mLeadLayout;
	private ImageView mLeadImage;

	public AppGuideDialog(Context context, int theme) {
		super(context, theme);
		View view = getLayoutInflater().inflate(R.layout.record_guide_layout, null);
		// The window feature is requested before setContentView, since Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLeadLayout = (RelativeLayout) findViewById(R.id.lead_layout);
		mLeadLayout.setVisibility(View.VISIBLE);
		mLeadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreferenceManager.viewAppGuide();
				mLeadLayout.setVisibility(View.GONE);
				dismiss();
			}
		});

		mLeadImage = (ImageView) findViewById(R.id.lead_image);
		mLeadImage.setBackgroundResource(R.drawable.img_newuser_episode);
	}

	public static void show(Context ctx, DialogInterface.OnDismissListener dismissListener) {

		// When the preference check fails nothing is shown, so the dismiss listener passed in is
		// never called.
		if (PreferenceManager.isStartAppGuide()) {
			AppGuideDialog mAppGuideDialog = new AppGuideDialog(ctx, R.style.guide_dialog);
			mAppGuideDialog.setOnDismissListener(dismissListener);
			mAppGuideDialog.show();

			Window win = mAppGuideDialog.getWindow();
			win.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			win.setAttributes(lp);
		}
	}
}
