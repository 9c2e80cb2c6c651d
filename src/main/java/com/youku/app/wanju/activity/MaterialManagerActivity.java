/*
 * Shows the downloaded-materials fragment alone under a header whose left and right buttons drive
 * its edit mode. onCreate reuses a fragment the manager restored into the container or adds a new
 * one, then sets the title and resets the header; clicks then toggle edit mode or select-all, or
 * close the screen.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.fragment.MaterialsFragment;
import com.youku.app.wanju.utils.WanjuUtils;
import com.youku.app.wanju.widget.dialog.ShareDialog;

public class MaterialManagerActivity extends EditableActivity implements View.OnClickListener {
	
	private TextView common_head_text_left, common_head_text_right;
	
	private MaterialsFragment mMaterialsFragment;
	
	/**
	 * Contexts that are not Activities need FLAG_ACTIVITY_NEW_TASK to start an activity.
	 */
	public static void launch(Context activity) {
		Intent intent = new Intent(activity, MaterialManagerActivity.class);
		if (!(activity instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_manager_page);
		getWindow().setBackgroundDrawable(null);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		// After a restore the fragment manager already holds the fragment in this container, so a
		// second one is not added.
		mMaterialsFragment = (MaterialsFragment) fragmentManager.findFragmentById(R.id.container);
		if (mMaterialsFragment == null) {
			mMaterialsFragment = MaterialsFragment.createInstance(true);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// The fragment is added only when none was restored into the container.
			transaction.add(R.id.container, mMaterialsFragment);
			transaction.commit();
		}

		((TextView) findViewById(R.id.common_head_textview_title)).setText("已下载素材");

		common_head_text_left = (TextView) findViewById(R.id.common_head_text_left);
		common_head_text_right = (TextView) findViewById(R.id.common_head_text_right);
		findViewById(R.id.common_head_layout_left).setOnClickListener(this);
		common_head_text_right.setOnClickListener(this);
		
		
		// Starts the header in its non-edit look, with Manage on the right and the back icon on
		// the left.
		activeEditModel(true);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ShareDialog.onActivityResult(this, requestCode, resultCode, data);
	}
	
	public void onClick(View v) {
		if (R.id.common_head_layout_left == v.getId()) {
			// Back while editing ends edit mode; otherwise the screen closes.
			if (mMaterialsFragment.isEditModel()) {
				activeEditModel(false);
				setEditModel(false);
			} else {
				onBackPressed();
			}
		} else if (R.id.common_head_text_right == v.getId()) {
			// In edit mode the right button flips select-all; otherwise it starts edit mode and
			// logs the click.
			if (mMaterialsFragment.isEditModel()) {
				mMaterialsFragment.setSelectAll(mMaterialsFragment.isSelectAll() ? false : true);
			} else {
				setEditModel(true);
				AnalyticsManager.getInstance().sendBtnClick("home_tab", "downloaded__manageclick");
			}
		}
	}
	/**
	 * Both branches set the same non-edit header.
	 */
	public void activeEditModel(boolean activeEditModel) {
		if (activeEditModel) {
			common_head_text_right.setVisibility(View.VISIBLE);
			common_head_text_right.setText(R.string.mine_favorite_manager);

			common_head_text_left.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_action_back_selector, 0, 0, 0);
			common_head_text_left.setText("");
		} else {
			common_head_text_right.setVisibility(View.VISIBLE);
			common_head_text_right.setText(R.string.mine_favorite_manager);
			
			common_head_text_left.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_action_back_selector, 0, 0, 0);
			common_head_text_left.setText("");
		}
	}
	/**
	 * Passes the flag to the fragment, then chooses labels from isEditModel: Select-all and Cancel
	 * while editing, Manage and the back icon otherwise.
	 */
	public void setEditModel(boolean isEditModel) {
		
		if(mMaterialsFragment == null){
			return;
		}
		if (mMaterialsFragment != null) {
			mMaterialsFragment.setEditModel(isEditModel);
		}
		
		if (mMaterialsFragment.isEditModel()) {
			common_head_text_right.setText(R.string.mine_favorite_s_all);
			
			common_head_text_left.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			common_head_text_left.setText(R.string.mine_favorite_s_cancel);
		} else {
			common_head_text_right.setText(R.string.mine_favorite_manager);
			
			common_head_text_left.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_action_back_selector, 0, 0, 0);
			common_head_text_left.setText("");
		}
		
	}
	@Override
	public void onBackPressed() {
		// Leaving goes through WanjuUtils.goBackActivity.
		WanjuUtils.goBackActivity(this);
	}
}
