/*
 * Shows a full-screen guide overlay for materials once its preference flag allows it. The static
 * show() builds the dialog only while PreferenceManager.isMaterialWrapperGuide() is true, shows
 * it, then stretches its window over the screen. onCreate, which runs on that first show, looks up
 * the views, sets the guide image and sizes a top spacer from the offset passed in. Tapping the
 * overlay calls PreferenceManager.viewMaterialWrapperGuide() and dismisses the dialog.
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

public class MaterialsGuideDialog extends Dialog implements android.view.View.OnClickListener {

	private RelativeLayout mLeadLayout;
	private int nTop;
	private ImageView mLeadImage;
	private View mTopView;
	
	public MaterialsGuideDialog(Context context) {
		super(context);
		View view = getLayoutInflater().inflate(R.layout.materials_guide, null);
		// The no-title feature must be requested before any content is set, because Android
		// rejects window feature requests once the content view has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(view);
	}

	public MaterialsGuideDialog(Context context, int theme, int top) {
		super(context, theme);
		
		// Kept in a field because onCreate, which applies it, runs only later when the dialog is
		// first shown.
		nTop = top;
		View view = getLayoutInflater().inflate(R.layout.materials_guide, null);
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
				PreferenceManager.viewMaterialWrapperGuide();
				mLeadLayout.setVisibility(View.GONE);
				dismiss();
			}
		});
		
		mLeadImage = (ImageView) findViewById(R.id.lead_image);
		mLeadImage.setBackgroundResource(R.drawable.img_newuser_episode);
		
		mTopView = findViewById(R.id.top_view);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTopView.getLayoutParams();
		// Layout params heights are in pixels, so callers pass the spacer height as a pixel
		// offset.
		layoutParams.height  = nTop;
		mTopView.setLayoutParams(layoutParams);
	}


	@Override
	public void onClick(View v) {
		
		
	}

	
	public static void show(Context ctx, int top) {
		
		if (PreferenceManager.isMaterialWrapperGuide()) {
			MaterialsGuideDialog mAppGuideDialog = new MaterialsGuideDialog(ctx, R.style.guide_dialog, top);
			mAppGuideDialog.show();
			
			// Clearing the decor padding and using MATCH_PARENT for both sides makes the overlay
			// cover the whole screen instead of the theme's dialog size.
			Window win = mAppGuideDialog.getWindow();
			win.getDecorView().setPadding(0, 0, 0, 0);
			 WindowManager.LayoutParams lp = win.getAttributes();
			 lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			 lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			 win.setAttributes(lp);
		}
	}
}
