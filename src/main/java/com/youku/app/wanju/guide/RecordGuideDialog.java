/*
 * Shows full-screen guide overlays for recording screens in one of three variants, each tied to
 * its own PreferenceManager flag. showDialog() checks the flag for the requested type, builds the
 * dialog with that type and stretches its window to fill the screen. onCreate picks the guide
 * image from the type, or from the flags when no type was given. Tapping the overlay reports the
 * matching view call to PreferenceManager and dismisses the dialog, and isShouldShow() repeats
 * showDialog()'s check for callers that only need the answer.
 */
package com.youku.app.wanju.guide;

import android.app.Activity;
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

public class RecordGuideDialog extends Dialog implements android.view.View.OnClickListener {

	private RelativeLayout mLeadLayout;
	
	private ImageView mLeadImage;
	
	public static final int GUIDE_TYPE_1 = 1;
	public static final int GUIDE_TYPE_2 = 2;
	public static final int GUIDE_TYPE_3 = 3;
	
	/**
	 * -1 means no type was passed; onCreate then chooses the image from the preference flags
	 * instead of from this value.
	 */
	private int showType = -1;
	
	public RecordGuideDialog(Context context) {
		super(context);
		View view = getLayoutInflater().inflate(R.layout.record_guide_layout, null);
		// Feature requests have to come before setContentView, otherwise Android throws once
		// content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(view);
	}

	public RecordGuideDialog(Context context, int theme) {
		super(context, theme);
		View view = getLayoutInflater().inflate(R.layout.record_guide_layout, null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(view);
	}
	
	public RecordGuideDialog(Context context, int theme, int type) {
		super(context, theme);
		this.showType = type;
		View view = getLayoutInflater().inflate(R.layout.record_guide_layout, null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(view);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mLeadLayout = (RelativeLayout) findViewById(R.id.lead_layout);
		mLeadLayout.setVisibility(View.VISIBLE);
		
		
		mLeadImage = (ImageView) findViewById(R.id.lead_image);
		// With an explicit type, 1, 2 and 3 map to the record1, record2 and dubact images; any
		// other value dismisses the dialog right after it is created.
		if (showType != -1) {
			if (showType == GUIDE_TYPE_1) {
				mLeadImage.setBackgroundResource(R.drawable.img_newuser_record1);
			} else if (showType == GUIDE_TYPE_2) {
				mLeadImage.setBackgroundResource(R.drawable.img_newuser_record2);
			} else if (showType == GUIDE_TYPE_3) {
				mLeadImage.setBackgroundResource(R.drawable.img_newuser_dubact);
			} else {
				this.dismiss();
			}
		} else {
			// Without a type the flags are checked in a fixed order, dialogue first, then record,
			// then face, so when several are set the dialogue image wins; if none is set the
			// dialog dismisses itself.
			if (PreferenceManager.isDialogueGuide()) {
				mLeadImage.setBackgroundResource(R.drawable.img_newuser_record2);
			} else if (PreferenceManager.isRecordGuide()) {
				mLeadImage.setBackgroundResource(R.drawable.img_newuser_record1);
			} else if (PreferenceManager.isRecordFaceGuide()) {
				mLeadImage.setBackgroundResource(R.drawable.img_newuser_dubact);
			} else {
				this.dismiss();
			}
		}
		
		mLeadLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an explicit type reports that its guide was seen; a dialog created without
				// a type just closes and calls no view method.
				if (showType == GUIDE_TYPE_1) {
					PreferenceManager.viewRecordGuide();
				} else if (showType == GUIDE_TYPE_2) {
					PreferenceManager.viewDialogueGuide();
				} else if (showType == GUIDE_TYPE_3) {
					PreferenceManager.viewRecordFaceGuide();
				}
				dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		
	}
	
	/**
	 * Returns false only when the type is 1, 2 or 3 and its flag reports false; every other type,
	 * for example 0 or 4, yields true, and onCreate then dismisses such a dialog.
	 */
	public static boolean isShouldShow(int type) {
		boolean isShouldShow = false;
		
		if (type == GUIDE_TYPE_1 && !PreferenceManager.isRecordGuide()) {
			isShouldShow = false;
		} else if (type == GUIDE_TYPE_2 && !PreferenceManager.isDialogueGuide()) {
			isShouldShow = false;
		} else if (type == GUIDE_TYPE_3 && !PreferenceManager.isRecordFaceGuide()) {
			isShouldShow = false;
		} else {
			isShouldShow = true;
		}
		
		return isShouldShow;
	}	
	
	public static void showDialog(Activity activity, int type) {
		
		boolean isShouldShow = false;
		
		if (type == GUIDE_TYPE_1 && !PreferenceManager.isRecordGuide()) {
			isShouldShow = false;
		} else if (type == GUIDE_TYPE_2 && !PreferenceManager.isDialogueGuide()) {
			isShouldShow = false;
		} else if (type == GUIDE_TYPE_3 && !PreferenceManager.isRecordFaceGuide()) {
			isShouldShow = false;
		} else {
			isShouldShow = true;
		}
	
		if (isShouldShow) {
			RecordGuideDialog mRecordGuideDialog = new RecordGuideDialog(activity, R.style.guide_dialog, type);
			mRecordGuideDialog.show();
			// Zero decor padding plus MATCH_PARENT width and height let the overlay cover the full
			// screen rather than the theme's default dialog size.
			Window win = mRecordGuideDialog.getWindow();
			win.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			win.setAttributes(lp);
		}

	}
}
