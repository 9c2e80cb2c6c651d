/*
 * Shows a full-screen guide overlay for the material detail screen while its preference flag
 * allows it. The static show() creates the dialog only when
 * PreferenceManager.isMaterialDetailGuide() is true, shows it, and then widens its window to the
 * whole screen. onCreate, run on that first show, finds the views, sets the guide image and gives
 * a top background view the height passed to show(). A tap on the overlay calls
 * PreferenceManager.viewMaterialDetailGuide() and dismisses the dialog.
 */
package com.youku.app.wanju.guide;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.youku.app.wanju.R;
import com.youku.app.wanju.utils.PreferenceManager;

public class SeriesGuideDialog extends Dialog implements android.view.View.OnClickListener {

	private RelativeLayout mLeadLayout;
	private int nLeadImageTop;
	private ImageView mLeadImage;
	private View mTopBgView;
	
	public SeriesGuideDialog(Context context) {
		super(context);
		View view = getLayoutInflater().inflate(R.layout.series_lead_layout, null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(view);
	}

	public SeriesGuideDialog(Context context, int theme, int leadImageTop) {
		super(context, theme);
		
		// Saved for onCreate, which runs only when the dialog is first shown and is the first
		// point where the top view can be found.
		nLeadImageTop = leadImageTop;
		View view = getLayoutInflater().inflate(R.layout.series_lead_layout, null);
		// Must precede setContentView, since Android refuses feature requests after the content
		// view is added.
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
				PreferenceManager.viewMaterialDetailGuide();
				mLeadLayout.setVisibility(View.GONE);
				dismiss();
			}
		});
		mLeadImage = (ImageView) findViewById(R.id.lead_image);
		mLeadImage.setBackgroundResource(R.drawable.img_newuser_episode);
		
		mTopBgView = findViewById(R.id.top_bg_view);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTopBgView.getLayoutParams();
		// The height is in pixels; a value of 0 collapses the top background view.
		layoutParams.height  = nLeadImageTop;
		mTopBgView.setLayoutParams(layoutParams);
	}


	@Override
	public void onClick(View v) {
		
		
	}

	
	public static void show(Context ctx, int leadImageTop) {
		
		if (PreferenceManager.isMaterialDetailGuide()) {
			SeriesGuideDialog mSeriesGuideDialog = new SeriesGuideDialog(ctx, R.style.guide_dialog, leadImageTop);
			mSeriesGuideDialog.show();
			
			// With the decor padding removed and both dimensions set to MATCH_PARENT, the overlay
			// spans the entire screen instead of the themed dialog bounds.
			Window win = mSeriesGuideDialog.getWindow();
			win.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			win.setAttributes(lp);
		}
	}
}
