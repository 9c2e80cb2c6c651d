/*
 * Settings screen that opens the account, privacy, feedback, general and about pages, clears the
 * image cache, checks for updates and logs out. initView shows the logout row only for logged-in
 * users and computes the image disk-cache size on a background task. Entries that need an account
 * send logged-out users to the login screen instead. Logging out clears login, red-point,
 * push-alias and home-module state, then returns RESULT_OK to the caller. A hidden dialog needs
 * two steps: fast taps on the title arm it in clickEggData, then onKeyDown opens it when a volume
 * key is held.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dou361.update.UpdateHelper;
import com.dou361.update.listener.UpdateListener;
import com.dou361.update.type.UpdateType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.manager.HomeModuleHandler;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.presenter.RedPointPresenter;
import com.youku.app.wanju.push.PushManager;
import com.youku.app.wanju.utils.MediaUtils;
import com.youku.app.wanju.widget.dialog.DialogManager;
import com.youku.app.wanju.widget.dialog.EggDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;

/**
 * @category 设置
 */
public class SettingActivity extends BaseToolsActivity {

	public static final int LOGIN_REQUEST_CODE = 1250;
	private LinearLayout mine_item_setting_loginout_lin;
	private TextView mine_item_my_account_type, mine_item_clear_total;

	private boolean isEgg = false;
	private int clickCount = 0;
	/**
	 * Number of quick title taps needed to arm the hidden dialog.
	 */
	private static final int MIN_CLICK_COUNT = 5;
	/**
	 * Longest gap, in milliseconds, between two title taps that still counts as quick.
	 */
	private static final int MIN_CLICK_TIME = 500;
	public long lastClickTime = 0l;
	public long currentClickTime = 0l;

	public static void launch(Context activity) {
		Intent intent = new Intent(activity, SettingActivity.class);
		if (!(activity instanceof Activity))
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * Used when the caller wants the RESULT_OK that logging out sets.
	 */
	public static void launch(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, SettingActivity.class);
		if (!(activity instanceof Activity))
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ucenter_setting_layout);
		initView();
	}

	@Override
	public void onMenuClick(View v) {

	}

	private void initView() {

		mine_item_my_account_type = (TextView) findViewById(R.id.mine_item_my_account_type);
		mine_item_clear_total = (TextView) findViewById(R.id.mine_item_clear_total);
		mine_item_setting_loginout_lin = (LinearLayout) findViewById(R.id.mine_item_setting_loginout_lin);
		// The logout row exists only while someone is logged in.
		if (LoginManager.getInstance().isLogin()) {
			mine_item_setting_loginout_lin.setVisibility(View.VISIBLE);
		} else {
			mine_item_setting_loginout_lin.setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.mine_item_update_tips)).setText("当前版本V1.4.8");

		// Each tap on the title goes to clickEggData, which counts quick taps toward arming the
		// hidden dialog.
		findViewById(R.id.setting_title).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clickEggData();
					}
				});

		// 获取缓存大小
		new AsyncTask<String, String, Float>() {
			@Override
			protected Float doInBackground(String... params) {
				try {
					// Measured on a worker thread because walking the cache directory can be slow;
					// any error or missing directory returns null, and onPostExecute then shows an
					// empty size.
					File file = ImageLoader.getInstance().getDiskCache()
							.getDirectory();
					if (file != null)
						return MediaUtils.getFileSize(file);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Float s) {
				if (s != null) {
					mine_item_clear_total.setText(floatFormat(s) + "M");
				} else {
					mine_item_clear_total.setText("");
				}
			}
		}.execute();
	}

	public static String floatFormat(float f) {
		// Always two decimals: 3.14159 becomes "3.14" and 0.5 becomes "0.50".
		DecimalFormat df = new DecimalFormat("#0.00");
		String f2 = df.format(f);
		return f2;
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	public void onViewClick(View view) {
		int id = view.getId();
		if (id == R.id.mine_item_setting_loginout) {
			DialogManager.createDialog(context, new DialogClick(),
					getString(R.string.tips_title), getString(R.string.exit_tips),
					getString(R.string.cancel), getString(R.string.sure))
					.show();
			AnalyticsManager.getInstance().sendBtnClick("mine_tab",
					"set_outclick");
		} else if (id == R.id.mine_item_setting_back) {
			onBackPressed();
		} else if (id == R.id.mine_item_setting_clear) {
			// The size label is cleared right away, without measuring the directory again after
			// clearing.
			ToastUtil.showToast("清除缓存成功！");
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			mine_item_clear_total.setText("");
			AnalyticsManager.getInstance().sendBtnClick("mine_tab",
					"set_cleanclick");
		} else if (id == R.id.mine_item_setting_about_us) {
			AboutWanjuActivity.launch(this);
			AnalyticsManager.getInstance().sendBtnClick("mine_tab",
					"set_aboutusclick");
		} else if (id == R.id.mine_item_setting_feed) {
			if (LoginManager.getInstance().isLogin()) {
				FeedBackActivity.launch(this);
				AnalyticsManager.getInstance().sendBtnClick("mine_tab",
						"set_adviceclick");
			} else {
				// The shared request code lets this activity recognise the login result, though
				// onActivityResult here only passes it to the superclass.
				LoginRegisterActivity.launch(this, LOGIN_REQUEST_CODE);
			}
		} else if (id == R.id.mine_item_setting_tongyong) {
			GeneralSettingActivity.launch(this);
			AnalyticsManager.getInstance().sendBtnClick("mine_tab",
					"set_generalclick");
		} else if (id == R.id.mine_item_setting_privacy) {
			if (LoginManager.getInstance().isLogin()) {
				SecretActivity.launch(this);
				AnalyticsManager.getInstance().sendBtnClick("mine_tab",
						"set_privacyclick");
			} else {
				LoginRegisterActivity.launch(this, LOGIN_REQUEST_CODE);
			}
		} else if (id == R.id.mine_item_setting_edit) {
			if (LoginManager.getInstance().isLogin()) {
				EditUserInfoActivity.launch(this);
				AnalyticsManager.getInstance().sendBtnClick("mine_tab",
						"set_editclick");
			} else {
				LoginRegisterActivity.launch(this, LOGIN_REQUEST_CODE);
			}
		} else if (id == R.id.mine_item_setting_my_account) {
		} else if (id == R.id.mine_item_setting_checkupdate) {

			// The listener only handles "no update" and errors; update handling beyond that is
			// left to UpdateHelper.
			UpdateHelper
					.getInstance()
					.setUpdateType(UpdateType.checkupdate)
					.setUpdateListener(new UpdateListener() {
						@Override
						public void noUpdate() {
							Toast.makeText(SettingActivity.this, "已经是最新版本啦~",
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onCheckError(int code, String errorMsg) {
							Toast.makeText(SettingActivity.this,
									"检测更新失败：" + errorMsg, Toast.LENGTH_LONG)
									.show();
						}
					}).check(this);

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	class DialogClick implements DialogManager.OnDialogClickListener {
		@Override
		public boolean onClick(int id) {
			// Only id 2 logs out; any other id just lets the dialog close, since true is returned
			// either way.
			if (id == 2) {
				// The user id is read before loginOut so the push alias can still be unregistered
				// with it afterwards.
				String userId = LoginManager.getInstance().getUserId();
				LoginManager.getInstance().loginOut();
				RedPointPresenter.getInstance(YoukuApplication.getInstance().getDiskLruCacheManager()).resetRedPoint();
				PushManager.getInstance().unregisterAlias(userId);
				HomeModuleHandler.getInstance().resetCMSModule();
				// Set before onBackPressed so a caller that used launch(activity, requestCode)
				// receives RESULT_OK.
				setResult(RESULT_OK);
				ToastUtil.showToast("已退出登录");
				onBackPressed();
			}
			return true;
		}
	}

	/**
	 * Called after the dialog opens so it needs a fresh tap sequence to show again.
	 */
	private void clearEggData() {
		isEgg = false;
		clickCount = 0;
		lastClickTime = 0l;
		currentClickTime = 0l;
	}

	public void clickEggData() {
		currentClickTime = System.currentTimeMillis();
		// Example: the very first tap (lastClickTime 0) counts as 1, and four more taps each under
		// 500 ms apart reach 5 and arm the dialog; a slower tap resets the count to 0, after which
		// five quick taps are needed.
		if (currentClickTime - lastClickTime < MIN_CLICK_TIME) {
			lastClickTime = currentClickTime;
			clickCount++;
		} else {
			if (lastClickTime == 0l) {
				clickCount++;
			} else {
				clickCount = 0;
			}
			lastClickTime = currentClickTime;
		}
		// Recomputed on every tap, so a slow tap after arming disarms it again.
		isEgg = clickCount >= MIN_CLICK_COUNT;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Needs the armed state and a volume key held long enough to auto-repeat at least five
		// times; the event is then consumed so the volume does not change.
		if (isEgg
				&& (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				&& event.getRepeatCount() >= 5) {
			EggDialog.showEggDialog(this);
			clearEggData();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
