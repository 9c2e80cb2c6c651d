/*
 * Hosts a SubtitleSelectFragment for one material and is started for a result. launch packs the
 * material id, the checked and edited subtitle data, and a tips flag into the intent. onCreate
 * reads them back in initIntent and copies them into the fragment's arguments under the same keys.
 * When the tips flag is set, it warns that changing the lines deletes the recorded audio. Without
 * a material id, it shows an error toast and closes.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.youku.app.wanju.R;
import com.youku.app.wanju.fragment.SubtitleSelectFragment;
import com.youku.app.wanju.record.bean.SubtitleData;
import com.youku.app.wanju.widget.dialog.DialogManager;
import com.youku.app.wanju.widget.dialog.ToastUtil;

import java.io.Serializable;

import net.tsz.afinal.annotation.view.ViewInject;

public class SubtitleSelectActivity extends BaseActionFragmentActivity {

	@ViewInject(id = R.id.iv_back, click = "onClick")
	private View mViewBack;

	private String mMaterialId;
	private SubtitleData mCheckSubtitle;
	private SubtitleData mEditSubtitle;
	private boolean mIsShowTips;

	/**
	 * Null subtitle data is left out of the intent, so the matching field stays null in
	 * initIntent.
	 */
	public static void launch(Activity activity, String materialId, SubtitleData checkSubtitleData,
			SubtitleData editSubtitleData, boolean isShowTips, int requestCode) {
		Intent intent = new Intent(activity, SubtitleSelectActivity.class);
		if (checkSubtitleData != null) {
			intent.putExtra("data", checkSubtitleData);
		}
		if (editSubtitleData != null) {
			intent.putExtra("edit_data", editSubtitleData);
		}
		intent.putExtra("mid", materialId);
		intent.putExtra("showTips", isShowTips);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subtitle_select);
		if (initIntent()) {
			// On recreation the fragment manager restores the fragment, so adding it again would
			// duplicate it; the tips dialog is also not shown again.
			if (savedInstanceState != null) {
				return;
			}
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			SubtitleSelectFragment fragment = new SubtitleSelectFragment();
			Bundle data = new Bundle();
			data.putString("mid", mMaterialId);
			// Put even when null, so the fragment gets the key either way.
			data.putSerializable("data", mCheckSubtitle);
			if (mEditSubtitle != null) {
				data.putSerializable("edit_data", mEditSubtitle);
			}
			data.putBoolean("showTips", mIsShowTips);
			fragment.setArguments(data);
			ft.add(R.id.fl_container, fragment);
			// Allowing state loss lets the commit proceed even if the activity state has already
			// been saved.
			ft.commitAllowingStateLoss();

			if (mIsShowTips) {
				DialogManager.createDialog(this, new DialogManager.OnDialogClickListener() {
					@Override
					public boolean onClick(int which) {
						return true;
					}
				}, "提示", "变更台词后，将删除已录音部分哦", "我知道了").show();
			}
		} else {
			ToastUtil.showError("素材出错，请重试");
			finish();
		}
	}

	/**
	 * Fails only when the material id is null or empty; the subtitle data and tips flag are
	 * optional and default to null and false.
	 */
	private boolean initIntent() {
		Intent intent = getIntent();
		String mid = intent.getStringExtra("mid");
		if (!TextUtils.isEmpty(mid)) {
			mMaterialId = mid;
			Serializable dataSut = intent.getSerializableExtra("data");
			if (dataSut != null) {
				mCheckSubtitle = (SubtitleData) dataSut;
			}
			Serializable editDataSut = intent.getSerializableExtra("edit_data");
			if (editDataSut != null) {
				mEditSubtitle = (SubtitleData) editDataSut;
			}
			mIsShowTips = intent.getBooleanExtra("showTips", false);
			return true;
		}
		return false;
	}

	@Override
	public void onMenuClick(View v) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
