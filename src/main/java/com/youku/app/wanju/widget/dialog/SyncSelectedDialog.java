/*
 * Lets the user pick any combination of three sync targets, held as bits in one int, and reports
 * the result on confirm. Each tap on a target row flips its bit and repaints the row's selected
 * state; close dismisses without reporting. The bit field starts with only the Youku target set,
 * can be replaced through setSelectFlag before showing, and show() paints the rows from it. The
 * listener receives the final flags once, then is cleared.
 */
package com.youku.app.wanju.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.youku.app.wanju.R;

public class SyncSelectedDialog extends Dialog implements View.OnClickListener {

	/**
	 * Each constant is a distinct bit, so any set of targets fits in mSelectFlag: local plus Youku
	 * is 0x01 | 0x02 = 0x03.
	 */
	public static final int SYNC_LOCAL = 0x01;
	public static final int SYNC_YOUKU = 0x02;
	public static final int SYNC_YK_FAN = 0x04;

	private Activity mActivity;
	private RelativeLayout mRlSyncLocal;
	private RelativeLayout mRlSyncYouku;
	private RelativeLayout mRlSyncYkFan;
	private int mSelectFlag;
	private OnFlagChangeListener mOnFlagChangeListener;

	public interface OnFlagChangeListener {
		void onFlagChange(int selectedFlag);
	}

	public SyncSelectedDialog(Activity context) {
		super(context, R.style.dialog_bottom_animation_style);
		mActivity = context;
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		setContentView(R.layout.dialog_sync_selected);
		init();
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the screen width and is
		// as tall as its content.
		window.setLayout(-1, -2);
		mSelectFlag |= SYNC_YOUKU;
	}

	private void init() {
		mRlSyncLocal = (RelativeLayout) findViewById(R.id.rl_sync_local);
		mRlSyncYouku = (RelativeLayout) findViewById(R.id.rl_sync_youku);
		mRlSyncYkFan = (RelativeLayout) findViewById(R.id.rl_sync_yk_fan);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.iv_confirm).setOnClickListener(this);
		mRlSyncLocal.setOnClickListener(this);
		mRlSyncYouku.setOnClickListener(this);
		mRlSyncYkFan.setOnClickListener(this);

	}

	/**
	 * Marks each row selected exactly when its bit is set, so the rows always mirror mSelectFlag.
	 */
	private void refreshView() {
		mRlSyncLocal.setSelected((mSelectFlag & SYNC_LOCAL) != 0);
		mRlSyncYouku.setSelected((mSelectFlag & SYNC_YOUKU) != 0);
		mRlSyncYkFan.setSelected((mSelectFlag & SYNC_YK_FAN) != 0);
	}

	/**
	 * Replaces the whole bit field, including the default Youku bit, without repainting; show()
	 * applies it.
	 */
	public void setSelectFlag(int flag) {
		mSelectFlag = flag;
	}

	public void setOnFlagChangeListener(OnFlagChangeListener l) {
		mOnFlagChangeListener = l;
	}

	@Override
	public void show() {
		super.show();
		refreshView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_close) {
			dismiss();
		} else if (v.getId() == R.id.iv_confirm) {
			if (mOnFlagChangeListener != null) {
				mOnFlagChangeListener.onFlagChange(mSelectFlag);
				// The listener is dropped after one report, so a later confirm on the same dialog
				// reports nothing unless a listener is set again.
				mOnFlagChangeListener = null;
			}
			dismiss();
		} else if (v.getId() == R.id.rl_sync_local) {
			int flag = mSelectFlag & SYNC_LOCAL;
			// XOR flips just this bit: with 0x02 selected, a tap gives 0x03 and a second tap gives
			// 0x02 again.
			mSelectFlag = mSelectFlag ^ SYNC_LOCAL;
			refreshView();
		} else if (v.getId() == R.id.rl_sync_youku) {
			mSelectFlag = mSelectFlag ^ SYNC_YOUKU;
			refreshView();
		} else if (v.getId() == R.id.rl_sync_yk_fan) {
			mSelectFlag = mSelectFlag ^ SYNC_YK_FAN;
			refreshView();
		}

	}
}
